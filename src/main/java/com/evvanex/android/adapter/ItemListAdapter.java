/*
 * Lists ProductInfo records as cells with an image and two labels cut from the item name; addItem
 * builds each record from an item object and a separate tag array. Tapping a cell shows a fade
 * overlay and posts a message that hides it after about 200 ms. The same tap starts the item info
 * activity with the whole record as an extra and finishes the current activity. The overlay
 * reaches the handler through the clickFadeLayout field. clear and addItem do not refresh the
 * widget.
 */
package com.evvanex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evvanex.android.R;
import com.evvanex.android.activity.evvanex.EvvanexListItemInfo;
import com.evvanex.android.model.ProductInfo;
import com.evvanex.android.util.PlaceholderColors;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemListAdapter extends BaseAdapter {

    /**
     * The click path casts this to Activity, so that path requires an Activity context.
     */
    private Context context = null;
    private ArrayList<ProductInfo> items = new ArrayList<>();
    private Drawable placeholder;
    /**
     * Set by the click listener and hidden by hideClickFade when message code 3 arrives.
     */
    private LinearLayout clickFadeLayout;
    /**
     * Bound to the looper of the constructing thread; only message code 3 is handled.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    hideClickFade();
                    break;
            }
            return false;
        }
    });

    public ItemListAdapter(Context context) {
        this.context = context;
    }

    private void hideClickFade () {
        clickFadeLayout.setVisibility(View.GONE);
    }

    public void clear() {
        // Replaces the list without notifying the widget.
        items = new ArrayList<>();
    }

    /**
     * add item
     *
     * @param itemData json data
     * @param tagItem tag json
     */
    public void addItem(JSONObject itemData, JSONArray tagItem) {
        ProductInfo product_set = new ProductInfo();

        // items.add sits inside the try, so a failure at any key skips the append entirely.
        try {
            product_set.setItemId(itemData.getInt("item_id"));
            product_set.setMainImage(itemData.getString("item_main_image"));
            product_set.setProductLink(itemData.getString("item_product_link"));
            product_set.setItemName(itemData.getString("item_name"));
            product_set.setEvvanexCount(itemData.getInt("item_evvanex_count"));
            product_set.setFavoriteCount(itemData.getInt("item_favorite_count"));
            product_set.setShopName(itemData.getString("shop_name"));
            product_set.setIsFavorite(itemData.getString("item_is_favorite"));
            product_set.setImageWidth(itemData.getInt("item_main_image_width"));
            product_set.setImageHeight(itemData.getInt("item_main_image_height"));

            product_set.setShopThumbnail(itemData.getString("shop_thumbnail"));
            product_set.setShopCountryCode(itemData.getString("shop_country_code"));
            // shop_id arrives as a string and is parsed to an int.
            product_set.setShopId(Integer.parseInt(itemData.getString("shop_id")));

            // Width over height as a float, e.g. 600 by 400 gives 1.5.
            product_set.setRatio((float)product_set.getImageWidth() / product_set.getImageHeight());

            // Keeps only "join" tags, with their ids joined by "|" and no separator before the
            // first, e.g. "5|9".
            int j = 0;
            String tag_string = "";
            for (int i = 0; i < tagItem.length(); i++) {
                JSONObject tdata = tagItem.getJSONObject(i);
                String tagId = tdata.getString("tag_id");
                String tagName = tdata.getString("tag_name");
                String tagType = tdata.getString("tag_type");

                if (tagType.equals("join")) {
                    if (j != 0) {
                        tag_string += "|";
                    }
                    tag_string += tagId;
                    j++;
                }
            }
            product_set.setTags(tag_string);
            items.add(product_set);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ItemViewHolder holder;

        // New cells are inflated with a null parent, and their child views are cached in a holder
        // stored as the tag.
        if(view == null) {
            holder = new ItemViewHolder();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.evvanex_list_item_item_1, null);

            holder.itemBox      = (RelativeLayout) view.findViewById(R.id.itemBox);
            holder.itemImage    = (ImageView) view.findViewById(R.id.evvanexItemImage);
            holder.tag1         = (TextView) view.findViewById(R.id.itemTag_1);
            holder.tag2         = (TextView) view.findViewById(R.id.itemTag_2);
            holder.clickFade    = (LinearLayout) view.findViewById(R.id.itemClickFade);

            view.setTag(holder);
        } else {
            holder = (ItemViewHolder) view.getTag();
        }

        placeholder = PlaceholderColors.getColor(position);

        final ProductInfo item = items.get(position);
        // Every image goes through one request with no GIF branch and no size override; the
        // position's color shows while loading and on error.
        Glide.with(context)
                .load(item.getMainImage())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(placeholder)
                .placeholder(placeholder)
                .crossFade()
                .into(holder.itemImage);

        /*
        tag string parsing
         */
        String tag = item.getItemName();
        // Labels come from the '#'-separated item name. "#a#b" gives ["", "a", "b"], so tag1 is
        // "a" and tag2 is "b". With four or more parts, tag2 is the third element.
        String[] splitedTag = tag.split("[#]");
        holder.tag1.setText(splitedTag[1]);
        if (splitedTag.length > 3) {
            holder.tag2.setText(splitedTag[2]);
        } else {
            holder.tag2.setText(splitedTag[splitedTag.length-1]);
        }
        // Final copy so the listener acts on this cell's own overlay.
        final ItemViewHolder clickHolder = holder;

        /*
        show detail list
         */
        holder.itemBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFadeLayout = clickHolder.clickFade;
                clickHolder.clickFade.setVisibility(View.VISIBLE);
                // Message code 3 hides the overlay after about 200 ms.
                handler.sendEmptyMessageDelayed(3, 200);

                Intent intent = new Intent(context, EvvanexListItemInfo.class);
                // The whole record goes as the itemData extra, together with a fixed type string.
                intent.putExtra("itemData", item);
                intent.putExtra("type", "evvanex");
                // The new activity is started first, then the current one is finished through a
                // cast of context.
                context.startActivity(intent);
                ((Activity)context).finish();
            }
        });

        return view;
    }

    class ItemViewHolder {
        public RelativeLayout itemBox;
        public LinearLayout clickFade;
        public ImageView itemImage;
        public TextView tag1;
        public TextView tag2;
    }
}
