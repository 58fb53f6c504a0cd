/*
 * Shows recent search keywords and keeps them mirrored in PreferenceStore. Keywords are appended
 * with addKeyword. Tapping a row's delete button calls removeAt, which drops that keyword and
 * rewrites the stored list. Stored entries are SEARCH_TAG_VALUE_i and SEARCH_TAG_TIME_i plus a
 * SEARCH_TAG_SIZE count, written in reverse of the adapter's order, so the in-memory list is
 * reversed before writing and reversed back before redrawing.
 */
package com.evvanex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvanex.android.R;
import com.evvanex.android.lib.PreferenceStore;
import com.evvanex.android.model.KeywordInfo;

import java.util.ArrayList;
import java.util.Collections;

public class SearchKeywordAdapter extends BaseAdapter {

	public SearchKeywordAdapter(Context context, EditText searchSimpleField) {
		super();
		this.searchField = searchSimpleField;
		this.context = context;
		this.prefs = new PreferenceStore(context);
	}

	private Context context = null;
	private ArrayList<KeywordInfo> keywords = new ArrayList<KeywordInfo>();
	private EditText searchField;
    protected PreferenceStore prefs;
    
    /**
     * Example: adapter list [c, b, a], delete index 0 gives [b, a]. Reversed this is [a, b],
     * stored as VALUE_0=a, VALUE_1=b and SIZE=2, and the list is then turned back to [b, a].
     */
    private void removeAt(int index){
    	keywords.remove(index);
    	
    	// The reversal puts the adapter's last row at storage index 0, matching the order in which
    	// the stored entries are laid out.
    	Collections.reverse(keywords);
    	
    	prefs.remove("SEARCH_TAG_SIZE");
    	prefs.putInt("SEARCH_TAG_SIZE", keywords.size());
    	// Each kept keyword is rewritten at its new index, so entries after the deleted one shift
    	// down by one slot.
    	for (int i = 0; i < keywords.size(); i++) {
    		prefs.remove("SEARCH_TAG_VALUE_" + (i));
    		prefs.remove("SEARCH_TAG_TIME_" + (i));
    		prefs.putString("SEARCH_TAG_VALUE_" + (i), keywords.get(i).getKeyword());
        	prefs.putString("SEARCH_TAG_TIME_" + (i), keywords.get(i).getTime());
        }
    	
    	// The second reversal restores display order, so row positions and the indices captured by
    	// delete listeners match the list again.
    	Collections.reverse(keywords);
		
		SearchKeywordAdapter.this.notifyDataSetChanged();

	}
	
	/**
	 * A new delete listener is attached on each bind and captures the current position. A recycled
	 * row therefore deletes the keyword it now shows, not the one it showed before.
	 */
	private void bindView(ViewHolder viewHolder, final int index) {
		final KeywordInfo keyword = keywords.get(index); 
		
		viewHolder.keywordText.setText(keyword.getKeyword());

    	viewHolder.keywordDateText.setText(keyword.getTime());
    	
    	viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
    		public void onClick(View v) {
            	removeAt(index);
            }
    	});
    }
	
	
	/**
	 * Only the in-memory list is replaced. Stored preferences stay as they are and no redraw
	 * happens.
	 */
	public void clear(){ keywords = new ArrayList<KeywordInfo>(); }
	
	public void addKeyword(String keyword, String time){
		KeywordInfo item = new KeywordInfo();
		item.setKeyword(keyword);
		item.setTime(time);
		
		keywords.add(item);
	}

	@Override
	public int getCount() {
		return keywords.size();
	}

	@Override
	public Object getItem(int position) {
		return keywords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.my_search_keyword_item, null);
			
			viewHolder.keywordText = (TextView)convertView.findViewById(R.id.keywordText);
			viewHolder.keywordDateText = (TextView)convertView.findViewById(R.id.keywordDate);
			viewHolder.keywordLayout = (LinearLayout)convertView.findViewById(R.id.keywordLayout);
			viewHolder.deleteButton = (LinearLayout)convertView.findViewById(R.id.delBtn);
			// Made visible once at inflation; bindView never hides them, so recycled rows keep
			// them visible.
			viewHolder.keywordDateText.setVisibility(View.VISIBLE);
			viewHolder.deleteButton.setVisibility(View.VISIBLE);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

        bindView(viewHolder, position);

		return convertView;
	}

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    static class ViewHolder {
        public TextView keywordText;
        public TextView keywordDateText;
        public LinearLayout keywordLayout;
        public LinearLayout deleteButton;
    }
}
