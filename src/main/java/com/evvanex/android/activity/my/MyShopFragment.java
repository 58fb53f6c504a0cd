/*
 * Shows the signed-in user's shops in a drag-sortable list, under a header that holds the shop
 * count and the edit controls. Each reload() fetches page 1 through ShopApi "getMyShop", bindShops
 * rebuilds the adapter from the returned JSON array, and the callback recolours the edit button by
 * whether any rows exist. Edit mode swaps row taps for drag-and-drop and click-to-remove. OK posts
 * the adapter's current order and removed shops via "modMyShopList", and only a "true" result ends
 * edit mode. Cancel ends edit mode at once and reloads from the server, so local reordering is
 * dropped.
 */
package com.evvanex.android.activity.my;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.evvanex.android.GlobalApplication;
import com.evvanex.android.R;
import com.evvanex.android.activity.BaseFragment;
import com.evvanex.android.activity.shop.ShopAdd;
import com.evvanex.android.activity.evvanex.EvvanexPage;
import com.evvanex.android.adapter.MyShopAdapter;
import com.evvanex.android.api.ShopApi;
import com.evvanex.android.model.ShopInfo;
import com.evvanex.android.util.CountFormatter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyShopFragment extends BaseFragment implements View.OnClickListener {
	private Intent intent;

	private View rootView;
	private View headerView;
    
	private TextView countView;
	private TextView evvanexBtn;
	private TextView shopSetBtn;
	private TextView shopSetCancelBtn;
	private TextView shopSetOkBtn;
	
	private TextView mallAddBtn;
	
	public LinearLayout noneMyShopLayout;
	public LinearLayout listLayout;
	public LinearLayout shopSetLayout;

	/**
	 * Shared by the list, the drag listeners and both server callbacks; it is created in
	 * initViews, so nothing that touches it may run before createView.
	 */
	public MyShopAdapter adapter;
	/**
	 * reload() always resets this to 1, and bindShops clears the adapter only when it receives
	 * page 1.
	 */
	private int page = 1;
	/**
	 * Set to true before each request and back to false by bindShops when a response holds at
	 * least one shop.
	 */
	private boolean noMoreData;
	private RequestParams requestParams;

	private SwipeRefreshLayout refreshLayout;
	private DragSortListView shopListView;
	private DragSortController dragController;

	/* Define the behaviour */
	public int dragInitMode = 0;
	/**
	 * These flags, with dragInitMode above, are read by createDragController each time edit mode
	 * is entered, so a change applies from the next entry; dragEnabled is also passed to
	 * setDragEnabled in enterEditMode.
	 */
	public boolean removeEnabled = true;
	public int removeMode = 0;
	public boolean sortEnabled = true;
	public boolean dragEnabled = true;

	// -- Page parameters
	// -------------------------------------------------------------//
	private RequestParams buildPageParams(int page) {
		// The page size is fixed at 1000 and reload() always asks for page 1, so one request is
		// expected to carry the whole list.
		RequestParams requestParams = new RequestParams();
		requestParams.put("page", page);
		requestParams.put("limit", 1000);

		return requestParams;
	}

	// -- Bind shop list
	// ---------------------------------------------------//
	private void bindShops(int page, boolean reload, JSONArray jsonArray) {
		// Page 1 means a fresh load, so the previous rows are dropped before binding; any later
		// page would append to them.
		if (page == 1) {
			adapter.clearShops();
		}

		// An empty array leaves the adapter empty after a page-1 clear; the no-shop message is
		// toggled only when reload is true.
		if (jsonArray.length() > 0) {
			if(reload){
				noneMyShopLayout.setVisibility(View.GONE);
			}
			
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					// Passes a 1-based position, so the third JSON object is added with 3; a
					// malformed object is logged and skipped, and the rest still bind.
					adapter.addFromJson(i + 1, jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			noMoreData = false;
		} else {
			if(reload){
				noneMyShopLayout.setVisibility(View.VISIBLE);
			}
			
			noMoreData = true;
		}
	}

	// -- Shop order save
	// -------------------------------------------------------------//
	private RequestParams buildSaveParams(ArrayList<ShopInfo> shops, ArrayList<ShopInfo> removedShops) {
		// Builds one upsert entry per shop, keyed by shop id. For example, shops [id 7, id 3] with
		// removed [id 9] give upsert[7][myshop_display_order]=1, upsert[3][myshop_display_order]=2
		// and upsert[9][is_favorite]=F.
		RequestParams requestParams = new RequestParams();
		// -- 순서대로 정렬
		for (int i = 0; i < shops.size(); i++) {
			// The order sent is the list index plus one, so the top row goes out as 1.
			requestParams.put("upsert[" + shops.get(i).getShopId() + "][myshop_display_order]",
					(i + 1));
		}
		// -- 삭제된 정보
		for (int i = 0; i < removedShops.size(); i++) {
			requestParams.put("upsert[" + removedShops.get(i).getShopId() + "][is_favorite]",
					"F");
		}

		return requestParams;
	}

	private void initHeader() {
		// Inflated without a parent because initViews adds it to the list with addHeaderView, so
		// it must exist before initViews runs.
		headerView = hostActivity.getLayoutInflater().inflate(R.layout.my_shop_header, null);

		noneMyShopLayout = (LinearLayout) headerView.findViewById(R.id.noneMyShopLayout);
		shopSetLayout = (LinearLayout) headerView.findViewById(R.id.shopSetLayout);
		countView = (TextView) headerView.findViewById(R.id.myCount);
		shopSetBtn = (TextView) headerView.findViewById(R.id.myShopSetBtn);
		shopSetCancelBtn = (TextView) headerView.findViewById(R.id.myShopSetBtnCancel);
		shopSetOkBtn = (TextView) headerView.findViewById(R.id.myShopSetBtnOk);
		mallAddBtn = (TextView) headerView.findViewById(R.id.myMallAddBtn);

		String countNumber = "0";
		// The stored count is a string. Empty text shows "0"; anything else must parse as a long
		// before CountFormatter formats it, because Long.parseLong throws on non-numeric text.
		if (!GlobalApplication.getUserProfileShopCount(prefs).isEmpty()) {
			countNumber = CountFormatter.format(Long.parseLong(GlobalApplication.getUserProfileShopCount(prefs)));
		}
		countView.setText(countNumber);

		// -- Event listener
		shopSetOkBtn.setOnClickListener(this);
		shopSetBtn.setOnClickListener(this);
		shopSetCancelBtn.setOnClickListener(this);
		mallAddBtn.setOnClickListener(this);
	}

	// ## Edit mode // ------------------------------------------------------- //
	/**
	 * Edit mode 진입 - 드래그해서 쇼핑몰 순서 정렬 - 수정, 확인 버튼 표시 - 쇼핑몰 상세페이지로의 이동을 방지
	 * - Drag Handle 표시
	 */
	private void enterEditMode() {
		shopListView.setOnItemClickListener(null);
		shopSetLayout.setVisibility(View.VISIBLE);
		shopSetBtn.setVisibility(View.GONE);

		adapter.setEditMode(true);
		// Refetches page 1 so the rows are rebuilt after the adapter has been switched into edit
		// mode.
		reload();
		adapter.notifyDataSetChanged();

		shopListView.setDropListener(dropListener);
		shopListView.setRemoveListener(removeListener);
		shopListView.setDragEnabled(dragEnabled);

		// A new controller is built on every entry so it picks up the current behaviour flags. It
		// serves as both float view manager and touch listener, which is how drags on the handle
		// id and clicks on the remove id reach the list.
		dragController = createDragController(shopListView);
		shopListView.setFloatViewManager(dragController);
		shopListView.setOnTouchListener(dragController);
	}

	private void exitEditMode() {
		// Shown again here because onClick hides it when edit mode starts.
		mallAddBtn.setVisibility(View.VISIBLE);

		shopListView.setOnItemClickListener(itemClickListener);
		shopSetLayout.setVisibility(View.GONE);
		shopSetBtn.setVisibility(View.VISIBLE);

		adapter.setEditMode(false);
		// Reloading from the server discards any local reordering, which is how Cancel undoes
		// edits; after a successful save it shows the saved order.
		reload();

		shopListView.setDragEnabled(false);

		// Cleared on leaving edit mode so the next edit session starts with no pending removals.
		adapter.clearRemovedShops();
	}

	private void saveOrder() {
		// Sends the adapter's lists as they stand after drags and removals; edit mode ends only
		// inside the save callback.
		saveShopList(adapter.getShops(), adapter.getRemovedShops());
	}

	public DragSortController createDragController(DragSortListView shopListView) {
		DragSortController controller = new DragSortController(shopListView);
		controller.setDragHandleId(R.id.myShopDragHandle);
		controller.setClickRemoveId(R.id.myShopRemoveHandle);
		controller.setRemoveMode(removeMode);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragInitMode);
		return controller;
	}

	private void reload() {
		// Resetting to page 1 makes bindShops clear the old rows instead of appending to them.
		page = 1;
		loadShops(page, true);
		
		// countView is set only by initHeader, so this guards any call made before the header
		// exists.
		if(countView != null){
			bindProfileCount(countView, "shop");
		}
	}

	// ## Load my shops/favorite shops
	public void loadShops(final int page, final boolean refresh) {
		requestParams = buildPageParams(page);
		// Stays true until bindShops sees a non-empty response.
		noMoreData = true;

		ShopApi shopApi = new ShopApi(GlobalApplication.getInstance(), requestParams, "getMyShop",
				new ShopApi.ApiCallback() {
					@Override
					public void serverCallback(JSONArray jsonArray) {
						// refresh is passed on as bindShops' reload flag, so the empty-list
						// message follows only loads made with it set.
						bindShops(page, refresh, jsonArray);
						adapter.notifyDataSetChanged();

						// The edit button's text colour shows whether there is anything to edit;
						// onClick also refuses to enter edit mode when the adapter is empty.
						if(adapter.getCount() > 0){
							shopSetBtn.setTextColor(Color.parseColor("#7f7f7f"));
						}else{
							shopSetBtn.setTextColor(Color.parseColor("#b9b9b9"));	
						}
					}
				});

		shopApi.exec();
	}

	// ## Save shop list
	public void saveShopList(ArrayList<ShopInfo> shops,
			ArrayList<ShopInfo> removedShops) {
		requestParams = buildSaveParams(shops, removedShops);
		noMoreData = true;

		ShopApi shopApi = new ShopApi(GlobalApplication.getInstance(), requestParams, "modMyShopList",
				new ShopApi.ApiJSONObjectCallback() {
					@Override
					public void serverCallback(JSONObject jsonObj) {
						try {
							// Only a "result" string equal to "true" ends edit mode. Any other
							// value, or a missing key caught as JSONException, leaves the user in
							// edit mode with the current rows.
							if (jsonObj.getString("result").equals("true")) {
								exitEditMode();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						adapter.notifyDataSetChanged();
						
						if(adapter.getCount() > 0){
							shopSetBtn.setTextColor(Color.parseColor("#7f7f7f"));
						}else{
							shopSetBtn.setTextColor(Color.parseColor("#b9b9b9"));	
						}
					}
				});

		shopApi.exec();
	}

	// -- Initialize view
	public void initViews() {
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.myShopSwipeRefreshLayout);
		listLayout = (LinearLayout) rootView.findViewById(R.id.myShopListLayout);

		shopListView = (DragSortListView) rootView.findViewById(R.id.myShopList);
		evvanexBtn = (TextView) rootView.findViewById(R.id.shopEvvanexBtn);
		evvanexBtn.setOnClickListener(this);

		// The header is added before setAdapter, which ListView requires on older platform
		// versions. It takes position 0, which is why item clicks skip position 0.
		shopListView.addHeaderView(headerView);
		adapter = new MyShopAdapter(hostActivity);
		shopListView.setOnItemClickListener(itemClickListener);
		shopListView.setAdapter(adapter);

		// -- Swipe to refresh
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reload();
				refreshLayout.setRefreshing(false);
			}
		});
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.my_shop, null);
		// initHeader must come first, because initViews attaches headerView to the list.
		this.initHeader();
		this.initViews();
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// -- evvanex
		case R.id.shopEvvanexBtn:
			// Main tab 0 holds EvvanexList in the host's pager.
			((ViewPager) getActivity().findViewById(R.id.pager)).setCurrentItem(0);
			break;
		// -- 쇼핑몰 추가하기 버튼
		case R.id.myMallAddBtn:
			intent = new Intent(hostActivity, ShopAdd.class);
			intent.putExtra("shopName", "");
			startActivity(intent);
			hostActivity.overridePendingTransition(R.anim.trans_left_in,R.anim.hold);
			break;
		// -- 편집 버튼
		case R.id.myShopSetBtn:
			// Edit mode starts only when there is at least one row. Swipe refresh is turned off so
			// a pull cannot start reload() mid-edit, and the add button stays hidden until
			// exitEditMode shows it.
			if(adapter.getCount() > 0){
				refreshLayout.setEnabled(false);
				mallAddBtn.setVisibility(View.GONE);
				enterEditMode();
			}
			break;
		// -- 편집 취소
		case R.id.myShopSetBtnCancel:
			// Cancel leaves edit mode immediately, while OK waits for the server result in
			// saveShopList.
			refreshLayout.setEnabled(true);
			exitEditMode();
			break;
		// -- 편집 확인
		case R.id.myShopSetBtnOk:
			refreshLayout.setEnabled(true);
			saveOrder();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetches on every resume, so returning from ShopAdd or the shop page shows the current
		// list and count.
		reload();
	}

	// ******************************************************************* //
	// ** Listener // -----------------------------------------------------//
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// -- 헤더영역은 클릭 이벤트 인식 안함
			if (position > 0) {
				// position counts the header, so the list's own getItemAtPosition is used to map
				// it to the matching ShopInfo.
				ShopInfo item = (ShopInfo) parent.getItemAtPosition(position);

				Intent intent = new Intent(hostActivity, EvvanexPage.class);
				intent.putExtra("url", item.getShopLink());
				intent.putExtra("shopName", item.getShopName());
				intent.putExtra("detailLink", item.getDetailLink());
				intent.putExtra("favorite", item.getFavorite());
				intent.putExtra("shopId", item.getShopId());
				intent.putExtra("shopName", item.getShopName());
				startActivity(intent);
				hostActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
			}
		}
	};

	/**
	 * Drag & Drop 쇼핑몰 순서 변경
	 */
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Dropping a row where it started changes nothing; otherwise the item is taken out at
			// index from and inserted at index to.
			if (from != to) {
				ShopInfo item = (ShopInfo) adapter.getItem(from);
				adapter.removeShop(from);
				adapter.insertShop(item, to);
			}
		}
	};

	/* Handle removing slider listener event */
	private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// Called by the list when a row is removed; the row goes to the adapter's removed
			// list, whose shops buildSaveParams later sends with is_favorite F.
			adapter.moveToRemoved(which);
		}
	};
}
