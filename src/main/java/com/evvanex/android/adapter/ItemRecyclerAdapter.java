/*
 * RecyclerView adapter over ProductInfo records that addItem parses from {"item", "tag"} JSON.
 * onCreateViewHolder inflates the cell layout and caches the image and two label views in
 * ItemRecyclerViewHolder. onBindViewHolder loads the image with Glide and fills the labels from
 * the '#'-separated item name. No click handling is set here. removeItem drops a record and
 * refreshes the whole list, while clear and addItem leave refreshing to the caller.
 */
package com.evvanex.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evvanex.android.R;
import com.evvanex.android.model.ProductInfo;
import com.evvanex.android.util.PlaceholderColors;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared with the raw RecyclerView.Adapter type, so binding receives the base ViewHolder and
 * casts it.
 */
public class ItemRecyclerAdapter extends RecyclerView.Adapter {

    // private variables
    private Context context = null;
    /**
     * Backing list indexed by adapter position.
     */
    private ArrayList<ProductInfo> items = new ArrayList<>();
    /**
     * Rewritten by every bind with the color for that position.
     */
    private Drawable placeholder;

    public ItemRecyclerAdapter (Context context) {
        this.context = context;
    }

    public void clear() {
        // Swaps in a new list without notifying the widget.
        items = new ArrayList<>();
    }

    /**
     * remove item from array
     *
     * @param index remove item index
     */
    public void removeItem (int index) {
        // ArrayList.remove(int) shifts later records down by one, and the full refresh then
        // rebinds every cell; an index outside the list throws IndexOutOfBoundsException.
        items.remove(index);
        notifyDataSetChanged();
    }

    /**
     * add item for evvanex
     *
     * @param object jsonObject
     * @param tabSource tab name
     */
    public void addItem(JSONObject object, String tabSource) {
        // Expects {"item": {...}, "tag": [...]}. On a JSON error the item is not appended.
        ProductInfo product_set = new ProductInfo();
        try {
            JSONObject itemSet = object.getJSONObject("item");
            JSONArray tagSet = object.getJSONArray("tag");

            product_set.setItemId(itemSet.getInt("item_id"));
            product_set.setMainImage(itemSet.getString("item_main_image"));
            product_set.setProductLink(itemSet.getString("item_product_link"));
            product_set.setItemName(itemSet.getString("item_name"));
            product_set.setEvvanexCount(itemSet.getInt("item_evvanex_count"));
            product_set.setFavoriteCount(itemSet.getInt("item_favorite_count"));

            // On the "my" tab the record is marked favorite without reading item_is_favorite.
            if ("my".equals(tabSource)) {
                product_set.setIsFavorite("T");
            } else {
                product_set.setIsFavorite(itemSet.getString("item_is_favorite"));
            }

            product_set.setImageWidth(itemSet.getInt("item_main_image_width"));
            product_set.setImageHeight(itemSet.getInt("item_main_image_height"));
            product_set.setShopName(itemSet.getString("shop_name"));
            product_set.setShopCountryCode(itemSet.getString("shop_country_code"));
            product_set.setShopThumbnail(itemSet.getString("shop_thumbnail"));
            // shop_id arrives as a string and is parsed to an int.
            product_set.setShopId(Integer.parseInt(itemSet.getString("shop_id")));
            product_set.setShopFavorite(itemSet.getString("shop_is_favorite"));
            // Width over height as a float, e.g. 600 by 400 gives 1.5.
            product_set.setRatio((float)product_set.getImageWidth() / product_set.getImageHeight());

            // Keeps only "join" tags, with their ids joined by "|" and no separator before the
            // first, e.g. "5|9".
            int j = 0;
            String tag_string = "";
            for(int i = 0; i < tagSet.length(); i++) {
                JSONObject tdata = tagSet.getJSONObject(i);
                final String tag_id   =  tdata.getString("tag_id");
                String tag_name = tdata.getString("tag_name");
                String tag_type = tdata.getString("tag_type");

                if (tag_type.equals("join")) {
                    if (j != 0) {
                        tag_string += "|";
                    }
                    tag_string += tag_id;
                    j++;
                }
            }
            product_set.setTags(tag_string);
            items.add(product_set);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * get item
     *
     * @param i item index
     * @return ProductInfo
     */
    public ProductInfo getItem(int i) {
        // Returns the typed record; an index outside the list throws IndexOutOfBoundsException.
        return items.get(i);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ItemRecyclerViewHolder.
        ItemRecyclerViewHolder viewHolder = (ItemRecyclerViewHolder)holder;

        //set placeholder color
        placeholder = PlaceholderColors.getColor(position);

        final ProductInfo item = items.get(position);
        String img = item.getMainImage();
        // Any URL containing "gif" anywhere loads as an animated GIF; both branches cache the
        // source data and use the position's color while loading and on error.
        if (img.contains("gif")) {
            Glide.with(context)
                    .load(img)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(placeholder)
                    .placeholder(placeholder)
                    .crossFade()
                    .into(viewHolder.itemImage);
        } else {
            Glide.with(context)
                    .load(img)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(placeholder)
                    .placeholder(placeholder)
                    .crossFade()
                    .into(viewHolder.itemImage);
        }

        String tag = item.getItemName();
        // A leading '#' yields an empty first element and trailing empties are dropped. "#a#b"
        // gives tag1 "a" and, with length 3, tag2 "b"; four or more parts put the third element in
        // tag2.
        String[] splitedTag = tag.split("[#]");
        viewHolder.tag1.setText(splitedTag[1]);
        if (splitedTag.length > 3) {
            viewHolder.tag2.setText(splitedTag[2]);
        } else {
            viewHolder.tag2.setText(splitedTag[splitedTag.length-1]);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false applies the parent's layout params
        // without adding the view, since RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.evvanex_list_item_item_1, parent, false);
        return new ItemRecyclerViewHolder(view);
    }

    /**
     * Caches the image and label views once per created cell so binds skip findViewById.
     */
    class ItemRecyclerViewHolder extends RecyclerView.ViewHolder {
        public ImageView itemImage;
        public TextView tag1;
        public TextView tag2;

        public ItemRecyclerViewHolder(View view) {
            super(view);
            this.itemImage = (ImageView) view.findViewById(R.id.evvanexItemImage);
            this.tag1 = (TextView) view.findViewById(R.id.itemTag_1);
            this.tag2 = (TextView) view.findViewById(R.id.itemTag_2);
        }
    }
}
