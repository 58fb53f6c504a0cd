/*
 * Lists tag search results built from JSON. addFromJson parses one object into a SearchTagInfo and
 * appends it, and clear swaps in an empty list without redrawing. getView recycles rows through a
 * ViewHolder, and bindView shows the id, the name with a leading '#', and the connection count as
 * formatted by CountFormatter.
 */
package com.evvanex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvanex.android.R;
import com.evvanex.android.model.SearchTagInfo;
import com.evvanex.android.util.CountFormatter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 태그 검색
 * @class SearchTagAdapter
 */
public class SearchTagAdapter extends BaseAdapter {

	private Context context = null;
	private ArrayList<SearchTagInfo> items = new ArrayList<SearchTagInfo>();

	public SearchTagAdapter(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * Sets all three texts on each bind, so a recycled row shows nothing left over from its
	 * previous tag.
	 */
	private void bindView(ViewHolder viewHolder, int position) {
        SearchTagInfo tag = items.get(position);

        // Concatenating with "" turns the int id into text. setText(int) would treat the id as a
        // string resource id instead.
        viewHolder.tagIdText.setText("" + tag.getTagId());
        // For example, a tag named sale is shown as "#sale".
        viewHolder.tagNameText.setText("#" + tag.getTagName());
        viewHolder.tagCountText.setText("" + CountFormatter.format(tag.getConnectionCount()));
    }
	
	public void clear(){ items = new ArrayList<SearchTagInfo>(); }

	/**
	 * tag_id and tag_conn_count arrive as strings and go through Integer.parseInt, whose
	 * NumberFormatException is not caught. On a JSONException the partly filled item is still
	 * appended.
	 */
	public void addFromJson(JSONObject result){
		SearchTagInfo item = new SearchTagInfo();

		try{
			item.setTagId(Integer.parseInt(result.getString("tag_id")));
			item.setTagName(result.getString("tag_name"));
			item.setConnectionCount(Integer.parseInt(result.getString("tag_conn_count")));
		}catch(JSONException e){
			e.printStackTrace();
		}
		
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.my_search_tag_item, null);
			
			viewHolder.tagIdText = (TextView)convertView.findViewById(R.id.tagId);
			viewHolder.tagNameText = (TextView)convertView.findViewById(R.id.tagName);
			viewHolder.tagCountText = (TextView)convertView.findViewById(R.id.tagCount);
			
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
        public TextView tagIdText;
        public TextView tagNameText;
        public TextView tagCountText;
    }

}
