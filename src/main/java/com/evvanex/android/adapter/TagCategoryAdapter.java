/*
 * Feeds a RecyclerView with category tags for three kinds of list (item, shop and feed), each with
 * its own map of names to labels and its own table of image URLs. addTag picks the map pair from
 * its kind argument, using the shop pair for any other kind. It then turns one JSON entry into a
 * TagInfo, skipping "Etc." and giving "All" the id 0. onCreateViewHolder picks one of two row
 * layouts from the style passed to the constructor, and onBindViewHolder fills a
 * TagCategoryViewHolder with the image (through Glide), title, id and selection overlay. Only
 * setTags notifies the RecyclerView, so callers must refresh it after addTag or clearTags.
 */
package com.evvanex.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evvanex.android.CountryTables;
import com.evvanex.android.R;
import com.evvanex.android.model.TagInfo;
import com.evvanex.android.util.PlaceholderColors;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TagCategoryAdapter extends RecyclerView.Adapter {
	private Context context = null;
	private ArrayList<TagInfo> tags = new ArrayList<TagInfo>();
    /**
     * Only the exact value "list" selects the list row layout; any other style, including "List",
     * selects the filter layout, and a null style makes onCreateViewHolder throw.
     */
    private String layoutStyle = "list";
    /**
     * The item map splits clothing into Top, Outer, Pants and so on, while the feed and shop maps
     * use a single Cloth entry.
     */
    private HashMap<String, String> itemLabels;
    private HashMap<String, String> feedLabels;
    private HashMap<String, String> shopLabels;
	private Drawable placeholder;

	public TagCategoryAdapter(final Context context, String style) {
		this.context = context;
        this.layoutStyle = style;
        // Each map is filled by the initializer block of an anonymous HashMap subclass, which is
        // why the context parameter is final.
        this.itemLabels = new HashMap<String, String>() {{
            put("All", context.getString(R.string.evvanex_category_0));
            put("Top", context.getString(R.string.evvanex_category_1));
            put("Outer", context.getString(R.string.evvanex_category_2));
            put("Pants", context.getString(R.string.evvanex_category_3));
            put("Skirt", context.getString(R.string.evvanex_category_4));
            put("Dress", context.getString(R.string.evvanex_category_5));
            put("Underwear", context.getString(R.string.evvanex_category_6));
            put("Swim", context.getString(R.string.evvanex_category_7));
            put("Fitness/Yoga", context.getString(R.string.evvanex_category_8));
            put("Shoes", context.getString(R.string.evvanex_category_9));
            put("Bag", context.getString(R.string.evvanex_category_10));
            put("Accessory", context.getString(R.string.evvanex_category_11));
            put("Jewel", context.getString(R.string.evvanex_category_12));
            put("Beauty", context.getString(R.string.evvanex_category_13));
            put("Etc.", context.getString(R.string.evvanex_category_14));
        }};
        this.feedLabels = new HashMap<String, String>() {{
            put("All", context.getString(R.string.evvanex_category_0));
            put("Cloth", context.getString(R.string.evvanex_category_15));
            put("Shoes", context.getString(R.string.evvanex_category_9));
            put("Bag", context.getString(R.string.evvanex_category_10));
            put("Accessory", context.getString(R.string.evvanex_category_11));
            put("Underwear", context.getString(R.string.evvanex_category_6));
            put("Swim", context.getString(R.string.evvanex_category_7));
            put("Fitness/Yoga", context.getString(R.string.evvanex_category_8));
            put("Beauty", context.getString(R.string.evvanex_category_13));
            put("Luxury", context.getString(R.string.evvanex_category_16));
        }};
        this.shopLabels = new HashMap<String, String>() {{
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

	public ArrayList<TagInfo> getTags() {
		return tags;
	}
	
	// Set TagInfo
	public void setTags(ArrayList<TagInfo> tags) {
		this.tags = tags;
		notifyDataSetChanged();
	}
	
	public void addTag(JSONObject object, String kind) {
		TagInfo tag = new TagInfo();
        HashMap<String, String> labels;
        HashMap<String, String> categoryImageUrls;

        // A switch on a String compares with equals, so a null kind throws NullPointerException
        // before any tag is built, and any kind other than the three listed uses the shop tables.
        switch(kind) {
            case "item":
                labels = this.itemLabels;
                categoryImageUrls = CountryTables.categoryItemImageUrls;
                break;
            case "shop":
                labels = this.shopLabels;
                categoryImageUrls = CountryTables.categoryShopImageUrls;
                break;
            case "feed":
                labels = this.feedLabels;
                categoryImageUrls = CountryTables.categoryMixedImageUrls;
                break;
            default:
                labels = this.shopLabels;
                categoryImageUrls = CountryTables.categoryShopImageUrls;
                break;
        }

		try {
            String sTagName = object.getString("tag_name");
            int tagId;
            // For "All" the id is fixed at 0 and tag_id is never read.
            if(sTagName.equals("All")) tagId = 0;
            else tagId = object.getInt("tag_id");

            // Entries named "Etc." are dropped, so the list can be shorter than the JSON input.
            if(!sTagName.equals("Etc.")) {
                // A name missing from the chosen map gets a null title; for example, "Top" with
                // kind "shop" has no label because shopLabels has no "Top" key.
                tag.setTitle(labels.get(sTagName));
                tag.setTagId(tagId);
                tag.setImageUrl(categoryImageUrls.get(sTagName));
                tag.setSelected(false);
                tags.add(tag);
            }
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void clearTags() {
		// Replaces the list without notifying the RecyclerView, so old rows stay on screen until
		// the caller refreshes.
		this.tags = new ArrayList<TagInfo>();
	}
	
	// Get item count
	public int getItemCount() {
		return tags.size();
	}	
	
	// Get item ID
	public long getItemId(int position) {
		// Overrides RecyclerView.Adapter.getItemId; the ids equal positions, so they shift
		// whenever a tag is inserted or removed ahead of a row.
		return position;
	}

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder is where the holders are made, and it always
        // makes a TagCategoryViewHolder.
        TagCategoryViewHolder viewHolder = (TagCategoryViewHolder) holder;
        // The placeholder depends on position, so reordering the tags changes which placeholder a
        // given tag shows.
        this.placeholder = PlaceholderColors.getColor(position);
        TagInfo tag = tags.get(position);

        // The same drawable covers loading and failure; into on a recycled ImageView replaces any
        // request still running for its previous row.
        Glide.with(this.context)
                .load(tag.getImageUrl())
                .error(this.placeholder)
                .placeholder(this.placeholder)
                .crossFade()
                .into(viewHolder.tagImage);

        // Both branches set visibility, so a rebound holder never keeps the previous tag's
        // overlay.
        if(tag.isSelected())
            viewHolder.fadeLayout.setVisibility(View.VISIBLE);
        else
            viewHolder.fadeLayout.setVisibility(View.GONE);

        viewHolder.titleView.setText(tag.getTitle());
        viewHolder.idView.setText(tag.getTagId() + "");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false applies the parent's layout params
        // without adding the view, since the RecyclerView attaches it itself.
        View v = this.layoutStyle.equals("list") ? LayoutInflater.from(parent.getContext()).inflate(R.layout.evvanex_list_tag_category, parent, false) : LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item_tag_category, parent, false);
        TagCategoryViewHolder holder = new TagCategoryViewHolder(v);
        return holder;
    }

	/**
	 * Looks up the child views once per inflated row, so binding only has to set their values.
	 */
	class TagCategoryViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout tagButton;
		public LinearLayout fadeLayout;
		public ImageView tagImage;
		public TextView titleView;
		public TextView idView;

        public TagCategoryViewHolder(View v) {
            super(v);

            tagButton = (LinearLayout) v.findViewById(R.id.tagBtn);
            fadeLayout = (LinearLayout) v.findViewById(R.id.fadeLayout);
            tagImage = (ImageView) v.findViewById(R.id.tagImage);
            titleView = (TextView) v.findViewById(R.id.tagTitle);
            idView = (TextView) v.findViewById(R.id.tagId);
        }
	}	
}
