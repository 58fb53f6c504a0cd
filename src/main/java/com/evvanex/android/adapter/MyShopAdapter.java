/*
 * Manages a list of bookmarked shops for an editable list view. Shops come in through addFromJson
 * or insertShop. moveToRemoved shifts one shop from shops into removedShops so callers can later
 * read both lists, and clearRemovedShops resets that record. setEditMode chooses between a browse
 * row (go button) and an edit row (remove button and drag handle) for rows bound afterwards.
 * getView reuses rows through a ViewHolder, and bindView fills them with a flag found by country
 * code, a round 40dp thumbnail, the name and the link.
 */
package com.evvanex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evvanex.android.R;
import com.evvanex.android.model.ShopInfo;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 기본 북마크 쇼핑몰
 * @class MyShopAdapter
 */
public class MyShopAdapter extends BaseAdapter {
    private Context context = null;
    private ArrayList<ShopInfo> shops = new ArrayList<ShopInfo>();
    /**
     * Holds the shops taken out by moveToRemoved, in the order they were removed. removeShop drops
     * a shop without recording it here.
     */
    private ArrayList<ShopInfo> removedShops = new ArrayList<ShopInfo>();
    /**
     * Read by bindView each time a row is bound. Changing it through setEditMode does not redraw,
     * so the caller must notify for the rows to switch.
     */
    private boolean editMode = false;

    public MyShopAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Sets every view in the holder for the shop at this position, including visibilities in both
     * branches, because recycled rows otherwise keep their previous shop's state.
     */
    private void bindView(ViewHolder viewHolder, int position) {
        final ShopInfo shop = shops.get(position);

        String flag = shop.getCountryCode();
        // The lowercase country code is used as a drawable name, for example "kr" looks up a
        // drawable named kr. getIdentifier returns 0 when no drawable has that name.
        int id = context.getResources().getIdentifier(flag, "drawable", context.getPackageName());
        viewHolder.countryImage.setImageResource(id);

        // A null thumbnail hides the image. Otherwise the view is made visible again, which
        // matters for a recycled row that was hidden before.
        if(shop.getThumbnail() == null){
            viewHolder.shopImage.setVisibility(View.GONE);
        }else{
            int widthDp = 40;
            int heightDp = 40;

            viewHolder.shopImage.setVisibility(View.VISIBLE);

            // override decodes the bitmap at the view's pixel size rather than the source size,
            // and CropCircleTransformation clips it to a circle.
            Glide
                .with(context)
                .load(shop.getThumbnail())
                .override(dpToPx(widthDp), dpToPx(heightDp))
                .bitmapTransform(new CropCircleTransformation(context))
                .crossFade()
                .into(viewHolder.shopImage);
        }

        // Edit mode shows the remove button and drag handle and hides the go button; browse mode
        // does the reverse.
        if(editMode) {
            viewHolder.removeButton.setVisibility(View.VISIBLE);
            viewHolder.dragHandle.setVisibility(View.VISIBLE);
            viewHolder.goButton.setVisibility(View.GONE);
        }else{
            viewHolder.removeButton.setVisibility(View.GONE);
            viewHolder.dragHandle.setVisibility(View.GONE);
            viewHolder.goButton.setVisibility(View.VISIBLE);
        }

        // 데이터 출력
        viewHolder.shopNameText.setText(shop.getShopName());
        viewHolder.shopUrlText.setText(shop.getShopLink());
    }

    /**
     * Scales by the screen density and rounds, for example 40dp at density 1.5 gives 60px and at
     * 2.625 gives 105px.
     */
    private int dpToPx(int dp){
        int px = Math.round(dp * context.getResources().getDisplayMetrics().density);
        return px;
    }

    /**
     * Returns the field itself, so outside reordering of this list changes the rows shown after
     * the next notify.
     */
    public ArrayList<ShopInfo> getShops() { return shops; }

    /**
     * The shop is read before it is removed so the same object lands in removedShops. An
     * out-of-range position throws before either list changes.
     */
    public void moveToRemoved(int position){
        ShopInfo shop = shops.get(position);

        this.removedShops.add(shop);
        this.shops.remove(position);

        MyShopAdapter.this.notifyDataSetChanged();
    }

    /**
     * The row index comes from the index argument, not from the JSON. A missing key is only logged and
     * the shop is not added.
     */
    public void addFromJson(int index, JSONObject result){
        // The country code is lowercased because Android resource names are lowercase and bindView
        // uses it as a drawable name. A non-numeric shop_id throws NumberFormatException, which
        // the catch does not handle.
        ShopInfo shop = new ShopInfo();

        try{
            shop.setIndex(index);
            shop.setThumbnail(result.getString("shop_thumb_nail"));
            shop.setShopId(Integer.parseInt(result.getString("shop_id")));
            shop.setShopName(result.getString("shop_name"));
            shop.setShopLink(result.getString("shop_link"));
            shop.setCountryCode(result.getString("shop_country_code").toLowerCase());
            shop.setFavorite(result.getString("is_favorite"));

            this.shops.add(shop);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Valid positions are 0..getCount(). Shops at and after the position move down by one.
     */
    public void insertShop(ShopInfo shop, int position){
        this.shops.add(position, shop);
        MyShopAdapter.this.notifyDataSetChanged();
    }

    public void setEditMode(boolean isEditMode){ this.editMode = isEditMode; }

    public ArrayList<ShopInfo> getRemovedShops(){ return removedShops; }

    /**
     * Unlike moveToRemoved, the shop is discarded and not kept in removedShops.
     */
    public void removeShop(int index){
        this.shops.remove(index);
        MyShopAdapter.this.notifyDataSetChanged();
    }

    /**
     * Swaps in an empty list without redrawing. removedShops is left as it was.
     */
    public void clearShops(){ shops = new ArrayList<ShopInfo>(); }

    public void clearRemovedShops(){ removedShops = new ArrayList<ShopInfo>(); }

    @Override
    public int getCount() {
        return shops.size();
    }

    @Override
    public Object getItem(int position) {
        return shops.get(position);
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
            convertView = inflater.inflate(R.layout.my_shop_item, null);
            viewHolder.goButton = (LinearLayout) convertView.findViewById(R.id.goHandle);
            viewHolder.dragHandle = (LinearLayout) convertView.findViewById(R.id.myShopDragHandle);
            viewHolder.removeButton = (ImageView) convertView.findViewById(R.id.myShopRemoveHandle);
            viewHolder.shopImage = (ImageView) convertView.findViewById(R.id.myShopImg);
            viewHolder.countryImage = (ImageView) convertView.findViewById(R.id.countryImg);
            viewHolder.shopNameText = (TextView) convertView.findViewById(R.id.myShopName);
            viewHolder.shopUrlText = (TextView) convertView.findViewById(R.id.myShopUrl);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        bindView(viewHolder, position);

        return convertView;
    }

    /**
     * Only delegates to BaseAdapter; keeping it does not change behaviour.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    static class ViewHolder {
        public ImageView shopImage;
        public ImageView countryImage;
        public ImageView removeButton;
        public TextView shopNameText;
        public TextView shopUrlText;
        public LinearLayout goButton;
        public LinearLayout dragHandle;
    }
}
