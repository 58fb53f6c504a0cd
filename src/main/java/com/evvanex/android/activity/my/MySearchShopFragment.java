/*
 * Lists the shops that match the keyword given in the fragment arguments under "searchData",
 * fetching pages from the server and appending them as the list is scrolled. A progress footer is
 * added while each request runs and is removed when its result arrives. endReached blocks new
 * requests while one is running and after an empty page. Tapping a shop opens its page for a
 * result, so a changed favourite can be written back into that row. A button opens the add-shop
 * screen with the keyword as the name.
 */
package com.evvanex.android.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.loopj.android.http.RequestParams;
import com.evvanex.android.R;
import com.evvanex.android.activity.BaseFragment;
import com.evvanex.android.activity.shop.ShopAdd;
import com.evvanex.android.activity.evvanex.EvvanexPage;
import com.evvanex.android.adapter.ShopSearchAdapter;
import com.evvanex.android.api.ShopApi;
import com.evvanex.android.model.ShopInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySearchShopFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private View rootView;
	
	private TextView sendShopButton;

	private ListView shopListView;
	private ShopSearchAdapter shopAdapter = null;
	private LinearLayout noneShopLayout;
	private ProgressBar progressBar;
	
	private Intent shopAddIntent;
	
    private View footerView;
    
    private String keyword;
	private int page = 1;
	
	private boolean endReached;
	
    private RequestParams requestParams;
	
    /**
     * Sends the page and keyword, with limits of 10 for shops and for item tags.
     */
    private RequestParams buildParams(int page) {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("keyword", keyword);
        params.put("shop_limit", 10);
        params.put("item_tag_limit", 10);
        return params;
    }

    /**
     * Page 1 clears the adapter so a refresh replaces the list. Only a refresh switches between
     * the list and the empty layout. The progress footer is removed in every case, and page 1
     * scrolls back to the top.
     */
    private void handleResult(int page, boolean isRefresh, JSONArray response) {

        if (page == 1) {
                shopAdapter.clear();
        }

        int resCount = response.length();

        if (resCount > 0) { // 응답 성공

        	if(isRefresh) {
        		noneShopLayout.setVisibility(View.GONE);
            	shopListView.setVisibility(View.VISIBLE);
        	}
        	
            // Rows that fail to parse are logged and skipped.
            for (int i = 0; i < resCount; i++) {
                    try {
                            JSONObject json = response.getJSONObject(i);
                            shopAdapter.addFromJson(json);
                    } catch (JSONException e) {
                            e.printStackTrace();
                    }
            }

            // Turns paging back on after loadShops turned it off for the request.
            endReached = false;

        } else { // 응답 실패시
        	
        	if(isRefresh) {
        		noneShopLayout.setVisibility(View.VISIBLE);
        		shopListView.setVisibility(View.GONE);
        	}
        	
            endReached = true;
        }
        
        shopListView.removeFooterView(footerView);

        shopAdapter.notifyDataSetChanged();
        
        if(page == 1) {
        	shopListView.setSelectionFromTop(0, 0);
        }
        
    }
	
    /**
	 * 리스트 풋터 셋팅
	 */
	private void initFooter() {
		// Creates a new footer with an indeterminate progress bar. refresh calls this before the
		// first load so footerView is set by the time loadShops adds it.
		footerView = hostActivity.getLayoutInflater().inflate(R.layout.progress_item, null);
		progressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);
		progressBar.setIndeterminate(true);
	}
	
	/*
	 * 페이지 새로고침
	 */
	private void refresh() {
		
		// An empty keyword loads nothing, which leaves the list empty. The keyword must not be
		// null, because isEmpty is called on it.
		if(!keyword.isEmpty()) {
		
			page = 1;
				
			// 프로그레스바 가져오기
			initFooter();
			
			loadShops(1, true);
			
		}
	}
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
	        rootView = inflater.inflate(R.layout.my_search_shop_list, null);
	        
	        // Sends an analytics screen view each time the view is created.
	        tracker.setScreenName("MySearchShopList");
	        tracker.send(new HitBuilders.ScreenViewBuilder().build());
	        
	        keyword = getArguments().getString("searchData");
		
	        noneShopLayout = (LinearLayout) rootView.findViewById(R.id.noneShopLayout);
	        
	        shopListView = (ListView) rootView.findViewById(R.id.searchShopList);
	        
	        sendShopButton = (TextView) rootView.findViewById(R.id.sendShopBtn);
	        
	        shopAdapter = new ShopSearchAdapter(hostActivity);
		
	        shopListView.setOnItemClickListener(this);
	        shopListView.setOnScrollListener(this);

	        sendShopButton.setOnClickListener(new View.OnClickListener() {
	        	
				public void onClick(View v) {
					// Opens the add-shop screen with the keyword filled in as the shop name.
					shopAddIntent = new Intent(hostActivity, ShopAdd.class);
					
					shopAddIntent.putExtra("shopName", keyword);
					
					startActivity(shopAddIntent);
					hostActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.hold);
					
				}
			});
	        
		    shopListView.setAdapter(shopAdapter);
		
		    refresh();
		
		return rootView;
	}

	/**
	 * endReached is set before the request so onScroll cannot start a second one until
	 * handleResult clears it, and the footer shows progress in the meantime.
	 */
	public void loadShops(final int page, final boolean isRefresh) {
        requestParams = buildParams(page);
        endReached = true;
        
        shopListView.addFooterView(footerView);

        ShopApi shopApi = new ShopApi(hostActivity, requestParams, "getSearchShop", new ShopApi.ApiCallback() {
                @Override
                public void serverCallback(JSONArray response) {
                        handleResult(page, isRefresh, response);
                        shopAdapter.notifyDataSetChanged();
                }
        });
        shopApi.exec();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 104 matches the one onItemClick uses. On OK, the returned favourite is
		// written into the row at the returned position, which is 0 if none was sent.
		if(requestCode == 104) {
			if(resultCode == Activity.RESULT_OK) {

				String favorite = data.getStringExtra("userFavorite");
				int position = data.getIntExtra("position", 0);
				
				shopAdapter.updateFavorite(position, favorite);
				
			}
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		ShopInfo shop = (ShopInfo) parent.getItemAtPosition(position);
		// The loading footer row carries no shop.
		if(shop == null) return;

		// Passes the shop's link, name, detail link, favourite, id and list position, and the
		// position lets onActivityResult find the row again.
		Intent evvanexIntent = new Intent(hostActivity, EvvanexPage.class);
		evvanexIntent.putExtra("url", shop.getShopLink());
		evvanexIntent.putExtra("shopName", shop.getShopName());
		evvanexIntent.putExtra("detailLink", shop.getDetailLink());
		evvanexIntent.putExtra("favorite", shop.getFavorite());
		evvanexIntent.putExtra("shopId", shop.getShopId());
		evvanexIntent.putExtra("shopName", shop.getShopName());
		evvanexIntent.putExtra("position", position);
		startActivityForResult(evvanexIntent, 104);
		hostActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
	
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// When the end of the list is visible, one more page is requested unless a request is
		// running or the last page was empty. There is no item-count threshold as in the folder
		// grid.
		if ((firstVisibleItem >= totalItemCount - visibleItemCount)
				&& (totalItemCount != 0)) {

			if (endReached == false) {
				page++;
				loadShops(page, false);
			}
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

}
