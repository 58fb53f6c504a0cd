/*
 * Builds ProductInfo records from {"item", "tag"} JSON and shows each as a grid cell with an image
 * and two labels cut from the item name. Tapping a cell shows a fade overlay and posts a delayed
 * message that hides it again. The tap also records the clicked position on the record, reports
 * the click to the server through ItemApi and opens the detail page. The overlay to hide passes
 * from the click listener to the handler through the clickFadeLayout field, so the handler hides
 * whichever overlay was stored last. updateCounts changes counts in place and redraws, while clear
 * and addItem leave refreshing to the caller.
 */
package com.evvanex.android.adapter;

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
import com.loopj.android.http.RequestParams;
import com.evvanex.android.R;
import com.evvanex.android.activity.evvanex.EvvanexPage;
import com.evvanex.android.api.ItemApi;
import com.evvanex.android.model.ProductInfo;
import com.evvanex.android.util.PlaceholderColors;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid adapter whose click reports a evvanex count and opens the product page.
 */
public class ItemAdapter extends BaseAdapter {

    private Context context = null;
    /**
     * Shared across calls and reassigned by every getView; the click listener does not read it.
     */
    private ItemGridViewHolder holder;
    private ArrayList<ProductInfo> items = new ArrayList<>();
    private Drawable placeholder;
    /**
     * Written by the click listener and read by hideClickFade when the delayed message arrives.
     */
    private LinearLayout clickFadeLayout;
    /**
     * Handler(Callback) binds to the looper of the thread that constructs the adapter. Message
     * code 3 hides the overlay and other codes are ignored.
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

    public ItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * send evvanex count to server
     * @param itemId int
     */
    private void sendEvvanexCount (int itemId) {
        RequestParams param = new RequestParams();
        // The only parameter is the item id, and the response changes no local state.
        param.put("item_id", itemId);
        ItemApi api = new ItemApi(context, param, "evvanexCount",
                new ItemApi.ApiJSONObjectCallback() {
                    @Override
                    public void serverCallback(JSONObject jsonObject) {
                        try {
                            // The result value is read and discarded; a malformed response only
                            // logs a stack trace.
                            jsonObject.getBoolean("result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        api.exec();
    }

    /**
     * send evvanex count, then open detail page
     * @param item ProductInfo
     */
    private void openItemDetail (ProductInfo item) {
        // The count request is issued before the page starts. The page is started directly on
        // context, so no result comes back to this adapter.
        sendEvvanexCount(item.getItemId());
        Intent intent = new Intent(context, EvvanexPage.class);
        intent.putExtra("url", item.getProductLink());
        intent.putExtra("shopName", item.getShopName());
        intent.putExtra("detailLink", "");
        intent.putExtra("favorite", item.getShopFavorite());
        intent.putExtra("shopId", item.getShopId());
        context.startActivity(intent);
    }

    /**
     * click fade animation
     */
    private void hideClickFade() {
        clickFadeLayout.setVisibility(View.GONE);
    }

    public void clear() {
        // Swaps in a new list without notifying the widget.
        items = new ArrayList<>();
    }

    public void updateCounts(int position, int evvanexCount, int favoriteCount) {
        // Mutates the record in place, then redraws all cells; a position outside the list throws
        // IndexOutOfBoundsException.
        ProductInfo productInfo = items.get(position);
        productInfo.setEvvanexCount(evvanexCount);
        productInfo.setFavoriteCount(favoriteCount);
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

            // On the "my" tab the record is marked favorite without reading item_is_favorite from
            // the JSON.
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
            // Aspect ratio as a float, e.g. 600 by 400 gives 1.5.
            product_set.setRatio((float)product_set.getImageWidth() / product_set.getImageHeight());

            // Only tags of type "join" are kept, with their ids joined by "|". j counts the kept
            // tags, so the separator goes before every kept id but the first. Join ids 5 and 9
            // mixed with other types give "5|9", and with no join tags tag_string stays as
            // initialised.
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
    public View getView(final int position, View view, ViewGroup parent) {
        //set placeholder color
        placeholder = PlaceholderColors.getColor(position);

        // Recycled views keep their holder in the tag; new ones are inflated with a null parent
        // and have their child views cached.
        if(view == null) {
            holder = new ItemGridViewHolder();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.evvanex_list_item_item_1, null);

            holder.itemBox      = (RelativeLayout)  view.findViewById(R.id.itemBox);
            holder.clickFade    = (LinearLayout)    view.findViewById(R.id.itemClickFade);
            holder.itemImage    = (ImageView)       view.findViewById(R.id.evvanexItemImage);
            holder.tag1         = (TextView)        view.findViewById(R.id.itemTag_1);
            holder.tag2         = (TextView)        view.findViewById(R.id.itemTag_2);

            view.setTag(holder);
        } else {
            holder = (ItemGridViewHolder) view.getTag();
        }

        final ProductInfo item = items.get(position);
        String img = item.getMainImage();
        // Any URL containing "gif" anywhere loads as an animated GIF. Both branches cache the
        // source data and show the position's color while loading and on error.
        if (img.contains("gif")) {
            Glide.with(context)
                    .load(img)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(placeholder)
                    .placeholder(placeholder)
                    .crossFade()
                    .into(holder.itemImage);
        } else {
            Glide.with(context)
                    .load(img)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(placeholder)
                    .placeholder(placeholder)
                    .crossFade()
                    .into(holder.itemImage);

        }

        /*
        tag string parsing
         */
        String tag = item.getItemName();
        // String.split drops trailing empty strings, and a leading '#' yields an empty first
        // element, so the labels start at index 1. "#a#b" gives ["", "a", "b"]: tag1 is "a" and,
        // with length 3, tag2 is the last element "b". "#a#b#c" has length 4, so tag2 is "b". "#a"
        // gives tag2 "a", the same as tag1.
        String[] splitedTag = tag.split("[#]");
        holder.tag1.setText(splitedTag[1]);

        if (splitedTag.length > 3) {
            holder.tag2.setText(splitedTag[2]);
        } else {
            holder.tag2.setText(splitedTag[splitedTag.length-1]);
        }

        /*
        show detail list
         */
        holder.itemBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is looked up in the clicked view's subtree, because holder is a
                // shared field that every bind reassigns and so does not identify this cell's
                // views.
                clickFadeLayout = (LinearLayout) v.findViewById(R.id.itemClickFade);
                clickFadeLayout.setVisibility(View.VISIBLE);
                // Message code 3 reaches the handler after about 200 ms and hides the overlay
                // stored just above.
                handler.sendEmptyMessageDelayed(3, 200);
                // The position is stored on the shared record itself before navigation.
                item.setClickPosition(position);
                openItemDetail(item);
            }
        });

        return view;
    }

    /**
     * Holder kept in each cell view's tag.
     */
    class ItemGridViewHolder {
        public RelativeLayout itemBox;
        public LinearLayout clickFade;
        public ImageView itemImage;
        public TextView tag1;
        public TextView tag2;
    }
}
