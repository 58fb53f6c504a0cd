/*
 * Backs a list of selectable tags, each built from a JSON object and shown as a "#"-prefixed title
 * on a background whose color depends on the tag type. Callers add entries with addTag, and the
 * list view then pulls rows through getCount and getView. setTag replaces one entry and refreshes
 * the view, but addTag and clearTags do not call notifyDataSetChanged, so the caller must call it
 * after using them. Row views are inflated once and their child views are cached in a
 * FooterTagViewHolder kept in the view's tag.
 */
package com.evvanex.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvanex.android.R;
import com.evvanex.android.model.TagInfo;
import com.evvanex.android.util.PlaceholderColors;
import com.evvanex.android.util.ScreenHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FooterTagAdapter extends BaseAdapter {
	private Context context = null;
	private ArrayList<TagInfo> tags = new ArrayList<TagInfo>();
	private ScreenHelper displayUtils;
	private Drawable placeholder;
	
	public FooterTagAdapter(Context context) {
		this.context = context;
		this.displayUtils = new ScreenHelper(context);
	}

	public TagInfo getTag(int position) {
		return tags.get(position);
	}
	
	/**
	 * Returns the adapter's own list, not a copy, so changes made through it show up after the
	 * next notifyDataSetChanged.
	 */
	public ArrayList<TagInfo> getTags() {
		return tags;
	}
	
	// Set TagInfo
	public void setTag(TagInfo tag, int position) {
		// Replaces an existing entry and never appends; a position outside the list throws
		// IndexOutOfBoundsException.
		tags.set(position, tag);
		notifyDataSetChanged();
	}
	
	public void addTag(JSONObject object) {
		TagInfo tag = new TagInfo();
		// A missing or mistyped key aborts the whole entry: the JSONException is caught and
		// logged, and since tags.add is the last step, nothing is added.
		try {
			tag.setTitle(object.getString("tag_name"));
			tag.setTagId(object.getInt("tag_id"));
			tag.setTagType(object.getString("tag_type"));
			// New tags start unselected, so the fade overlay stays hidden until a caller marks
			// them selected.
			tag.setSelected(false);
			tags.add(tag);
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void clearTags() {
		// Swaps in a fresh list instead of clearing the old one, so a list returned earlier by
		// getTags keeps its previous contents.
		this.tags = new ArrayList<TagInfo>();
	}
	
	// Get item count
	public int getCount() {
		return tags.size();
	}	
	
	// Get item
	public Object getItem(int position) {
		return getTag(position);
	}
	
	// Get item ID
	public long getItemId(int position) {
		return position;
	}
	
	// Get item View
	public View getView(int position, View convertView, ViewGroup parent)
    {
		FooterTagViewHolder holder;
		 
        if (convertView == null) {
			holder = new FooterTagViewHolder();
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.filter_shop_tag_footer_item, null);
			
			holder.tagButton = (LinearLayout) convertView.findViewById(R.id.tagBtn);
			holder.fadeLayout = (LinearLayout) convertView.findViewById(R.id.fadeLayout);
            holder.tagLayout = (LinearLayout) convertView.findViewById(R.id.tagLayout);
			holder.titleView = (TextView) convertView.findViewById(R.id.tagTitle);
			holder.idView = (TextView) convertView.findViewById(R.id.tagId);
			convertView.setTag(holder);
		} else {
			holder = (FooterTagViewHolder) convertView.getTag();
		}

        this.placeholder = PlaceholderColors.getColor(position);

        TagInfo tag = tags.get(position);

        // Both branches set visibility, so a recycled row never keeps the overlay state of the tag
        // it showed before.
        if(tag.isSelected())
            holder.fadeLayout.setVisibility(View.VISIBLE);
        else
            holder.fadeLayout.setVisibility(View.GONE);

        String type = tag.getTagType();
        // Types are matched exactly and case-sensitively; any other value, for example "Shoes" or
        // "cloth", gets the last color.
        if(type.equals("Cloth")) {
            holder.tagLayout.setBackgroundColor(Color.parseColor("#e6b2af"));
        }
        else if(type.equals("Accessory")) {
            holder.tagLayout.setBackgroundColor(Color.parseColor("#99BACA"));
        }
        else {
            holder.tagLayout.setBackgroundColor(Color.parseColor("#dfbaa7"));
        }

        holder.titleView.setText("#"+tag.getTitle());
        // The int id becomes its decimal text, for example 42 becomes "42", so each row carries
        // its tag id next to the title.
        holder.idView.setText(tag.getTagId() + "");

		return convertView;
    }
	
	class FooterTagViewHolder {
		public LinearLayout tagButton;
		public LinearLayout fadeLayout;
        public LinearLayout tagLayout;
		public TextView titleView;
		public TextView idView;
	}	
}
