/*
 * Lists language names in a list view from LanguageInfo records appended by addLanguage. Each
 * record holds a name and a symbol. Only the name is drawn; the symbol stays on the record for
 * callers reading getItem. getView reuses recycled rows through a ViewHolder kept in the view tag.
 */
package com.evvanex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvanex.android.R;
import com.evvanex.android.model.LanguageInfo;

import java.util.ArrayList;

/**
 * 언어 지원 
 * @class LanguageAdapter
 */
public class LanguageAdapter extends BaseAdapter {

	private Context context = null;
	private ArrayList<LanguageInfo> items = new ArrayList<LanguageInfo>();
    
	public LanguageAdapter(Context context) {
		super();
		this.context = context;
	}
	  
	/**
	 * Appends to the end without calling notifyDataSetChanged, so a caller adding rows after the
	 * list is shown has to trigger the redraw itself.
	 */
	public void addLanguage(String name, String symbol){
		LanguageInfo item = new LanguageInfo();
		item.setName(name);
		item.setSymbol(symbol);
    	items.add(item);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if rows are added in front.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// Only a fresh row inflates the layout and looks up the text view. Recycled rows take the
		// cached holder from their tag and just get new text.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.my_language_list_item, null);
 		
			viewHolder.nameText = (TextView)convertView.findViewById(R.id.languageName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

        LanguageInfo item = items.get(position);

        viewHolder.nameText.setText(item.getName());
        
		return convertView;
	}

	class ViewHolder {
		public TextView nameText;
	}	
}
