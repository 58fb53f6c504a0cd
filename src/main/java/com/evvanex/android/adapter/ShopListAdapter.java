/*
 * Renders a ranked shop list where each row shows a circular thumbnail, a country flag, the shop's
 * display number, name and link, up to four hashtags, the rank movement and a favorite star. Rows
 * are appended one at a time by addShop from JSON, and they appear only once the caller calls
 * notifyDataSetChanged. Tapping the favorite button sends a toggle request through ShopApi and, on
 * success, updates the ShopInfo and redraws; updateFavorite lets the caller apply a favorite state
 * set elsewhere. Tapping the move button hands an intent for EvvanexPage, with the row position
 * among its extras, to the owning EvvanexListShop fragment.
 */
package com.evvanex.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.evvanex.android.R;
import com.evvanex.android.activity.evvanex.EvvanexListShop;
import com.evvanex.android.activity.evvanex.EvvanexPage;
import com.evvanex.android.api.ShopApi;
import com.evvanex.android.model.ShopInfo;
import com.evvanex.android.util.ScreenHelper;

import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopListAdapter extends BaseAdapter {

    private Context context = null;
    private ArrayList<ShopInfo> shops = new ArrayList<ShopInfo>();
    /**
     * Owning fragment; it receives the intent that opens a shop page.
     */
    private EvvanexListShop listFragment;
    private ScreenHelper displayUtils;
    /**
     * Maps raw tag names to string resource ids; labels are resolved with getString on each bind.
     */
    private HashMap<String, Integer> tagNameResIds;

    public ShopListAdapter(
            Context context,
            EvvanexListShop listFragment
    ) {
        this.context = context;
        this.displayUtils = new ScreenHelper(context);
        this.listFragment = listFragment;
        tagNameResIds = new HashMap<String, Integer>() {
            {
                put("Cloth",R.string.evvanex_category_15);
                put("Shoes",R.string.evvanex_category_9);
                put("Bag",R.string.evvanex_category_10);
                put("Underwear",R.string.evvanex_category_6);
                put("Accessory",R.string.evvanex_category_11);
                put("Beauty",R.string.evvanex_category_13);
                put("Luxury",R.string.evvanex_category_16);
                put("Brand",R.string.evvanex_category_17);
                put("Select",R.string.evvanex_category_18);
                put("Trend",R.string.evvanex_category_19);
                put("etc",R.string.evvanex_category_20);
            }
        };
    }

    public void clear() {
        // Swaps in a new empty list without notifying; old rows stay on screen until
        // notifyDataSetChanged.
        this.shops = new ArrayList<ShopInfo>();
    }

    public void updateFavorite(int index, String changeState) {

        // index must be within the list or get throws; removing and re-adding at the same index
        // keeps the order, so the net effect is setting the favorite on that element and redrawing
        // at once.
        ShopInfo shopInfo = this.shops.get(index);
        shopInfo.setFavorite(changeState);
        this.shops.remove(index);
        this.shops.add(index, shopInfo);
        this.notifyDataSetChanged();
    }

    private void toggleFavorite(ShopInfo shop, final int position) {

        // Example: shop 42 currently "T" sends upsert[42][is_favorite]=F; any value other than
        // "T", including "F" or an empty string, flips to "T".
        String key = "upsert[" + shop.getShopId() + "][is_favorite]";
        String changeState = "";
        if (shop.getFavorite().equals("T")) {
            changeState = "F";
        } else {
            changeState = "T";
        }

        RequestParams params = new RequestParams();
        params.put(key, changeState);

        // Copied into a final local so the anonymous callback can read it.
        final String favoriteValue = changeState;
        ShopApi shopApi = new ShopApi(
                context,
                params,
                "setShopFavorite",
                new ShopApi.ApiJSONObjectCallback() {
                    @Override
                    public void serverCallback(JSONObject result) {
                        try {
                            boolean isSuccess = result.getBoolean("result");
                            // When result is false nothing changes locally and the star keeps its
                            // old state; a missing result key lands in the catch below.
                            if (isSuccess) {
                                shop.setFavorite(favoriteValue);
                                // Writes back to the position captured when the row was bound,
                                // unless the list was cleared or reloaded since then.
                                if (position < shops.size() && shops.get(position) == shop) {
                                    shops.set(position, shop);
                                }
                                // Redraws even when the guard fails, since setFavorite already
                                // changed the ShopInfo object itself.
                                notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
        shopApi.exec();
    }

    /**
     * index is stored as the number shown in the row, separate from this list's position.
     */
    public void addShop(int index, JSONObject shopInfo, JSONArray tagObjects) {

        ShopInfo shop = new ShopInfo();
        try {
            // Fields are set in order, so a missing key stops parsing at that point and the shop
            // is still added with the later fields unset.
            shop.setIndex(index);
            shop.setThumbnail(shopInfo.getString("shop_thumbnail"));
            // shop_id, shop_before_rank and shop_rank arrive as strings and are parsed here; a
            // non-numeric value throws NumberFormatException, which this catch does not handle.
            shop.setShopId(Integer.parseInt(shopInfo.getString("shop_id")));
            shop.setShopName(shopInfo.getString("shop_name"));
            shop.setTags(tagObjects);
            shop.setShopLink(shopInfo.getString("shop_link"));
            // Lowercased because getView uses it as a drawable resource name, e.g. "US" becomes
            // "us".
            shop.setCountryCode(shopInfo.getString("shop_country_code").toLowerCase());
            shop.setBeforeRank(Integer.parseInt(shopInfo.getString("shop_before_rank")));
            shop.setRank(Integer.parseInt(shopInfo.getString("shop_rank")));
            shop.setDetailLink(shopInfo.getString("shop_detail_link"));
            shop.setFavorite(shopInfo.getString("shop_user_favorite"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.shops.add(shop);
    }

    @Override
    public int getCount() {
        return this.shops.size();
    }

    @Override
    public Object getItem(int position) {
        return this.shops.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ShopHolder shopHolder;
        if (convertView == null) {
            shopHolder = new ShopHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.evvanex_list_shop_item, null);
            shopHolder.shopImage = (ImageView) convertView.findViewById(R.id.shopImg);
            shopHolder.countryFlag = (ImageView) convertView.findViewById(R.id.countryImg);
            shopHolder.favoriteIcon = (ImageView) convertView.findViewById(R.id.favoriteImg);
            shopHolder.shopName = (TextView) convertView.findViewById(R.id.shopName);
            shopHolder.shopUrl = (TextView) convertView.findViewById(R.id.shopUrl);
            shopHolder.shopNumber = (TextView) convertView.findViewById(R.id.shopNumber);
            shopHolder.shopRank = (TextView) convertView.findViewById(R.id.shopRank);
            shopHolder.favoriteButton = (LinearLayout) convertView.findViewById(R.id.shopFavoriteBtn);
            shopHolder.moveButton = (LinearLayout) convertView.findViewById(R.id.shopMoveBtn);

            // Resolves the tag slots by generated id names shopTag_0 to shopTag_3 and
            // shopTagLayout_0 to shopTagLayout_3; the loop bound comes from the holder arrays, so
            // the layout must provide that many ids.
            for (int i=0; i < shopHolder.tagTexts.length; i++) {
                String textKey = "shopTag_" + i;
                int textIdentifier = context.getResources().getIdentifier(textKey, "id", context.getPackageName());
                shopHolder.tagTexts[i] = (TextView) convertView.findViewById(textIdentifier);
                String layoutKey = "shopTagLayout_" + i;
                int layoutIdentifier = context.getResources().getIdentifier(layoutKey, "id", context.getPackageName());
                shopHolder.tagLayouts[i] = (LinearLayout) convertView.findViewById(layoutIdentifier);
            }

            convertView.setTag(shopHolder);
        } else {
            shopHolder = (ShopHolder) convertView.getTag();
        }

        final ShopInfo shop = this.shops.get(position);
        // A country code with no matching drawable yields identifier 0.
        int flagResId = context.getResources().getIdentifier(shop.getCountryCode() , "drawable", context.getPackageName());
        shopHolder.countryFlag.setImageResource(flagResId);
        // CropCircleTransformation crops the thumbnail to a circle, and override sizes it to 40dp
        // square.
        Glide.with(context)
                .load(shop.getThumbnail())
                .bitmapTransform(new CropCircleTransformation(context))
                .override(displayUtils.dpToPx(40), displayUtils.dpToPx(40))
                .crossFade()
                .into(shopHolder.shopImage);
        // Appending "" turns the int into text; passing the int alone would make setText treat it
        // as a string resource id.
        shopHolder.shopNumber.setText(shop.getIndex() + "");
        shopHolder.shopName.setText(shop.getShopName());
        // Non-type tags in their array order; only the first three fit slots 1 to 3.
        ArrayList<String> secondaryTags = new ArrayList<String>();
        // A recycled row may still show the previous shop's type tag in slot 0.
        shopHolder.tagLayouts[0].setVisibility(View.GONE);
        for (int i = 0; i < shop.getTags().length(); i++) {
            try {
                JSONObject tag = shop.getTags().getJSONObject(i);
                String tagName = tag.getString("tag_name");
                String tagType = tag.getString("tag_type");

                // Replace known tag names with their localized labels
                for (String name : tagNameResIds.keySet()) {
                    if(name.equals(tagName)){
                        tagName = context.getString(tagNameResIds.get(name));
                        break;
                    }
                }

                // Slot 0 is reserved for the tag of type "type"; if several tags have that type,
                // the last one wins.
                if (tagType.equals("type")) {
                    shopHolder.tagTexts[0].setText("#" + tagName);
                    shopHolder.tagLayouts[0].setVisibility(View.VISIBLE);
                } else {
                    secondaryTags.add(tagName);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Example: secondary tags [A, B] show #A in slot 1 and #B in slot 2 and hide slot 3; with
        // five secondary tags only the first three are shown.
        for (int i = 1; i < shopHolder.tagLayouts.length; i++) {
            if (i <= secondaryTags.size()) {
                String tagName = secondaryTags.get(i-1);
                shopHolder.tagLayouts[i].setVisibility(View.VISIBLE);
                shopHolder.tagTexts[i].setText("#" + tagName);
            } else {
                shopHolder.tagLayouts[i].setVisibility(View.GONE);
            }
        }
        // A positive difference means the shop moved up: before 7 and now 3 gives 4 and shows an
        // up arrow with 4, while before 3 and now 7 gives -4 and shows a down arrow with 4.
        int compareRank = shop.getBeforeRank() - shop.getRank();
        if (compareRank > 0) {
            int rankChange = Math.abs(compareRank);
            shopHolder.shopRank.setTextColor(Color.parseColor("#e70054"));
            shopHolder.shopRank.setTextSize(13);
            shopHolder.shopRank.setText("\u2191 " + rankChange);
        } else if (compareRank < 0) {
            int rankChange = Math.abs(compareRank);
            shopHolder.shopRank.setTextColor(Color.parseColor("#71cdd1"));
            shopHolder.shopRank.setTextSize(13);
            shopHolder.shopRank.setText("\u2193 " + rankChange);
        } else if (compareRank == 0) {
            shopHolder.shopRank.setTextColor(Color.parseColor("#888888"));
            shopHolder.shopRank.setTextSize(13);
            shopHolder.shopRank.setText("-");
        }
        // Any favorite value other than "T" shows the not-favorite icon.
        if (shop.getFavorite().equals("T")) {
            shopHolder.favoriteIcon.setImageResource(R.drawable.icon_star_over);
        } else {
            shopHolder.favoriteIcon.setImageResource(R.drawable.icon_shop_like_none);
        }

        shopHolder.shopUrl.setText(shop.getShopLink());
        // Listeners are set again on each bind, so a recycled row acts on the shop and position
        // bound last, not on its previous row's.
        shopHolder.moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EvvanexPage.class);
                intent.putExtra("url", shop.getShopLink());
                intent.putExtra("shopName", shop.getShopName());
                intent.putExtra("detailLink", shop.getDetailLink());
                intent.putExtra("favorite", shop.getFavorite());
                intent.putExtra("shopId", shop.getShopId());
                intent.putExtra("shopName", shop.getShopName());
                // Passes the adapter position, not the display index stored by addShop.
                intent.putExtra("position", position);
                listFragment.startShopPageForResult(intent);
            }
        });
        shopHolder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite(shop, position);
            }
        });

        return convertView;
    }


    class ShopHolder {
        public ImageView shopImage;
        public ImageView countryFlag;
        public ImageView favoriteIcon;
        public TextView shopNumber;
        public TextView shopName;
        public TextView shopUrl;
        public TextView shopRank;
        public LinearLayout favoriteButton;
        public LinearLayout moveButton;

        /**
         * Slot 0 holds the type tag and slots 1 to 3 the others; the array size fixes how many ids
         * getView looks up.
         */
        public TextView[] tagTexts = new TextView[4];
        public LinearLayout[] tagLayouts = new LinearLayout[4];
    }
}
