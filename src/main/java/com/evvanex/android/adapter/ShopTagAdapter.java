/*
 * Backs a list of shop category tags, each built from a JSON object, labeled through a map from
 * category names to localized strings, and pictured by a URL from
 * CountryTables.categoryShopImageUrls. addTag turns one JSON entry into a TagInfo, skipping the
 * "Etc." category and forcing id 0 for "All". getView then binds each TagInfo to a recycled row,
 * loading its image with Glide behind a placeholder chosen by position. setTags refreshes the
 * view, while addTag and clearTags leave the refresh to the caller.
 */
package com.evvanex.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evvanex.android.CountryTables;
import com.evvanex.android.R;
import com.evvanex.android.model.TagInfo;
import com.evvanex.android.util.PlaceholderColors;
import com.evvanex.android.util.ScreenHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopTagAdapter extends BaseAdapter {
	private Context context = null;
	private ArrayList<TagInfo> tags = new ArrayList<TagInfo>();
	private ScreenHelper displayUtils;
	/**
	 * Keyed by the category name from the JSON; a name not in the map gets a null title.
	 */
	private HashMap<String, String> categoryLabels;
	private Drawable placeholder;
	
	public ShopTagAdapter(final Context context) {
		this.context = context;
		this.displayUtils = new ScreenHelper(context);
        // Filled by the initializer block of an anonymous HashMap subclass; the context parameter
        // is final so that block can use it.
        this.categoryLabels = new HashMap<String, String>() {{
            put("All", context.getString(R.string.evvanex_category_0));
            put("Cloth", context.getString(R.string.evvanex_category_15));
            put("Shoes", context.getString(R.string.evvanex_category_9));
            put("Bag", context.getString(R.string.evvanex_category_10));
            put("Underwear", context.getString(R.string.evvanex_category_6));
            put("Accessory", context.getString(R.string.evvanex_category_11));
            put("Beauty", context.getString(R.string.evvanex_category_13));
            put("Luxury", context.getString(R.string.evvanex_category_16));
            put("Marketplace", context.getString(R.string.evvanex_category_21));
        }};
	}
	
	public TagInfo getTag(int position) {
		return tags.get(position);
	}
	
	public ArrayList<TagInfo> getTags() {
		return tags;
	}
	
	// Set TagInfo
	public void setTags(ArrayList<TagInfo> tags) {
		this.tags = tags;
		notifyDataSetChanged();
	}
	
	public void addTag(JSONObject object)
	{
		TagInfo tag = new TagInfo();
		try {
			String sTagName = object.getString("tag_name");
            int tagId;
            // For "All" the id is fixed at 0 and tag_id is never read, so an "All" entry without
            // tag_id still succeeds.
            if(sTagName.equals("All")) tagId = 0;
            else tagId = object.getInt("tag_id");

            // Entries named "Etc." are dropped without notice, so the list can end up shorter than
            // the JSON input.
            if(!sTagName.equals("Etc.")) {
                // Both the raw name and its localized title are stored; the raw name is the key
                // used for the label and image lookups.
                tag.setName(sTagName);
                tag.setTitle(this.categoryLabels.get(sTagName));
                tag.setTagId(tagId);
                tag.setImageUrl(CountryTables.categoryShopImageUrls.get(sTagName));
                tag.setSelected(false);

                tags.add(tag);
            }
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void clearTags() {
		// Replaces the list without notifyDataSetChanged, so the view keeps showing the old rows
		// until the caller refreshes it.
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
		TagViewHolder holder;
		 
        if (convertView == null) {
			holder = new TagViewHolder();
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.filter_shop_tag_category, null);
			
			holder.tagButton = (LinearLayout) convertView.findViewById(R.id.tagBtn);
			holder.fadeLayout = (LinearLayout) convertView.findViewById(R.id.fadeLayout);
			holder.tagImage = (ImageView) convertView.findViewById(R.id.tagImage);
			holder.titleView = (TextView) convertView.findViewById(R.id.tagTitle);
			holder.idView = (TextView) convertView.findViewById(R.id.tagId);
			convertView.setTag(holder);
		} else {
			holder = (TagViewHolder) convertView.getTag();
		}

		// The placeholder depends on the row position, not the tag, so the same tag can get a
		// different placeholder after the list is reordered.
		this.placeholder = PlaceholderColors.getColor(position);

		TagInfo tag = tags.get(position);
        // The same drawable is shown while loading and on error, so a failed load leaves the
        // position's placeholder visible; calling into on a recycled ImageView replaces any
        // request still running for its previous row.
        Glide.with(context)
                .load(tag.getImageUrl())
                .error(placeholder)
                .placeholder(placeholder)
                .crossFade()
                .into(holder.tagImage);

		// Both branches set visibility, so a recycled row never keeps the previous tag's overlay.
		if(tag.isSelected())
			holder.fadeLayout.setVisibility(View.VISIBLE);
		else
			holder.fadeLayout.setVisibility(View.GONE);
			
		holder.titleView.setText(tag.getTitle());
        holder.idView.setText(tag.getTagId() + "");

		return convertView;
    }
	
	class TagViewHolder {
		public LinearLayout tagButton;
		public LinearLayout fadeLayout;
		public ImageView tagImage;
		public TextView titleView;
		public TextView idView;
	}	
}
