/*
 * Shows shop search results and lets the user toggle a shop's favourite mark through the server.
 * addFromJson appends shops parsed from JSON, and clear swaps in an empty list. getView recycles
 * rows through a ViewHolder before bindView fills them and attaches a click listener to the star.
 * A click calls toggleFavorite, which sends the flipped "T"/"F" value through ShopApi's
 * setShopFavorite call and updates the shop and redraws only when the reply's result is true.
 * updateFavorite lets callers set the flag directly.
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
import com.loopj.android.http.RequestParams;
import com.evvanex.android.R;
import com.evvanex.android.api.ShopApi;
import com.evvanex.android.model.ShopInfo;
import com.evvanex.android.util.ScreenHelper;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 쇼핑몰 검색
 * @class ShopSearchAdapter
 */
public class ShopSearchAdapter extends BaseAdapter {

	private Context context = null;
	private ArrayList<ShopInfo> shops = new ArrayList<ShopInfo>();
	/**
	 * Converts the 40dp thumbnail size into pixels for Glide's override in bindView.
	 */
	private ScreenHelper dimens;

	public ShopSearchAdapter(Context context) {
		super();
		this.context = context;
		this.dimens = new ScreenHelper(context);
	}
	
	public void clear(){ shops = new ArrayList<ShopInfo>(); }

	/**
	 * The shop is changed in place and then removed and re-added at the same index, so list order
	 * stays the same. An out-of-range index throws before anything changes.
	 */
	public void updateFavorite(int index, String favorite){
		ShopInfo shop = shops.get(index);

		shop.setFavorite(favorite);

		shops.remove(index);
		shops.add(index, shop);

		notifyDataSetChanged();
	}

	/**
	 * The JSON keys here are shop_thumbnail and shop_is_favorite, not the shop_thumb_nail and
	 * is_favorite that MyShopAdapter reads. On a JSONException the partly filled shop is still
	 * appended.
	 */
	public void addFromJson(JSONObject result){
		ShopInfo shop = new ShopInfo();

		try{
			shop.setThumbnail(result.getString("shop_thumbnail"));
			shop.setShopId(Integer.parseInt(result.getString("shop_id")));
			shop.setShopName(result.getString("shop_name"));
			shop.setShopLink(result.getString("shop_link"));
			shop.setCountryCode(result.getString("shop_country_code").toLowerCase());
			shop.setDetailLink(result.getString("shop_detail_link"));
			shop.setFavorite(result.getString("shop_is_favorite"));
		}catch(JSONException e){
			e.printStackTrace();
		}

    	shops.add(shop);
	}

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
	
	/**
	 * Flips the flag: "T" becomes "F", and any other value, including "F", becomes "T". The local
	 * shop is left unchanged until the server confirms.
	 */
	private void toggleFavorite(ShopInfo shop, int position){
		final int index = position;
		final ShopInfo selectedShop = shop;
		final String favorite = shop.getFavorite().equals("T")? "F" : "T";

		RequestParams params = new RequestParams();
		// For example, shop id 17 gives the parameter upsert[17][is_favorite] with the new value
		// as its value.
		String shopKey = "upsert[" + shop.getShopId() + "][is_favorite]";
		params.put(shopKey, favorite);

		// Runs when the server replies. Until then the star still shows the old state, and a reply
		// whose result is false leaves everything as it was.
		ShopApi.ApiJSONObjectCallback callback = new ShopApi.ApiJSONObjectCallback() {
            @Override
            public void serverCallback(JSONObject object) {
                try {
                    boolean result = object.getBoolean("result");
                    if (result) {
                        // Updates the object captured at click time, even if it is no longer in
                        // the current list.
                        selectedShop.setFavorite(favorite);

                        // A new search may have replaced the list before the reply arrived.
                        if (index < shops.size() && shops.get(index) == selectedShop) {
                            shops.set(index, selectedShop);
                        }
                        
                        // The redraw repaints the star from the updated flag in bindView.
                        ShopSearchAdapter.this.notifyDataSetChanged();
                    }
                } catch(JSONException e){
                    e.printStackTrace();
                }
            }
        };

        // A new ShopApi is built for each click, and exec sends the request with the callback
        // above.
        ShopApi api = new ShopApi(ShopSearchAdapter.this.context, params, "setShopFavorite", callback);
        api.exec();
	}
	
	/**
	 * The position is captured in a final local so the click listener created below can pass it on
	 * to toggleFavorite.
	 */
	private void bindView(ViewHolder viewHolder, int position) {
		final int index = position;
		final ShopInfo shop = shops.get(index); 

    	String flag = shop.getCountryCode();
    	// getIdentifier returns 0 when no drawable is named after the lowercase country code.
    	int id = context.getResources().getIdentifier(flag, "drawable", context.getPackageName());
    	viewHolder.countryImage.setImageResource(id);

        // The load is sized to 40dp in pixels and cropped to a circle. Loading into a recycled
        // ImageView replaces the request it held for its previous row.
        Glide
                .with(context)
                .load(shop.getThumbnail())
                .override(dimens.dpToPx(40), dimens.dpToPx(40))
                .bitmapTransform(new CropCircleTransformation(context))
                .crossFade()
                .into(viewHolder.shopImage);

        viewHolder.shopNameText.setText(shop.getShopName());
        viewHolder.shopUrlText.setText(shop.getShopLink());

        // Only "T" counts as favourite; any other value shows the empty icon.
        if(shop.getFavorite().equals("T")){
			viewHolder.favoriteImage.setImageResource(R.drawable.icon_star_over);
		}else{
			viewHolder.favoriteImage.setImageResource(R.drawable.icon_shop_like_none);
		}
		
		// The listener is replaced on each bind, so a recycled row toggles the shop and position
		// it currently shows.
		viewHolder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
    		public void onClick(View v) {
            	toggleFavorite(shop, index);
            }
    	});

    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.my_search_shop_item, null);
			
	    	viewHolder.favoriteButton = (LinearLayout)convertView.findViewById(R.id.shopFavoriteBtn);
			viewHolder.favoriteImage = (ImageView)convertView.findViewById(R.id.favoriteImage);
			viewHolder.shopImage = (ImageView)convertView.findViewById(R.id.shopImg);
			viewHolder.countryImage = (ImageView)convertView.findViewById(R.id.countryImg);
			viewHolder.shopNameText = (TextView)convertView.findViewById(R.id.shopName);
			viewHolder.shopUrlText = (TextView)convertView.findViewById(R.id.shopUrl);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		// 데이터 출력
        bindView(viewHolder, position);

		return convertView;
	}

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    static class ViewHolder {
		public LinearLayout favoriteButton;
		public ImageView favoriteImage;
		public ImageView shopImage;
		public ImageView countryImage;
		public TextView shopNameText;
		public TextView shopUrlText;
	}

}
