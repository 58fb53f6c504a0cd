/*
 * Shows a paged grid of shops under a header that holds a horizontal category strip, a world
 * filter button and an empty-state view. The category choice is stored in preferences under
 * "SHOP_FILTER" and the country choice under "COUNTRY_ITEM"; loadShopFilter and loadCountryFilter
 * turn these into fields that buildShopParams sends with each ShopApi request. createView reads
 * both filters, builds the views, then calls resetAndLoad to fetch page 1. Each ShopApi callback
 * fills the adapter, hides the loading footer and may start the tooltip guide, while onScroll asks
 * for the next page and the category strip pages through TagApi on its own. Results from the world
 * and category filter screens reload the grid from page 1.
 */
package com.evvanex.android.activity.evvanex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.evvanex.android.GlobalApplication;
import com.evvanex.android.R;
import com.evvanex.android.adapter.ShopListAdapter;
import com.evvanex.android.adapter.TagCategoryAdapter;
import com.evvanex.android.activity.BaseFragment;
import com.evvanex.android.activity.filter.FilterShop;
import com.evvanex.android.activity.filter.FilterWorld;
import com.evvanex.android.api.ShopApi;
import com.evvanex.android.api.TagApi;
import com.evvanex.android.lib.EndlessScrollListener;
import com.evvanex.android.lib.PreferenceStore;
import com.evvanex.android.lib.RecyclerItemClickListener;
import com.evvanex.android.model.TagInfo;
import com.evvanex.android.util.ScreenHelper;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvvanexListShop extends BaseFragment implements AbsListView.OnScrollListener{

	// api: shop
	private final int firstPage = 1;
	/**
	 * Sent as "limit" for both the shop and the tag requests.
	 */
	private final int pageSize = 20;
	/**
	 * Last shop page requested through onScroll; resetAndLoad sets it back to 1.
	 */
	private int currentPage = 1;
	/**
	 * Total item count the grid must reach before onScroll asks for another page; it grows by 20
	 * with each request, so after page 2 is requested it is 40.
	 */
	private int loadThreshold = 20;

	// 그리드 레이아웃, 스크롤 리스너
	private GridViewWithHeaderAndFooter shopListView;
	private StaggeredGridLayoutManager layoutManager = null;
	private SwipeRefreshLayout swipeRefresh;
	private EndlessScrollListener scrollListener;
	private ShopListAdapter shopAdapter;
	private ScreenHelper helper;
	private FloatingActionButton scrollUpButton;
	/**
	 * Running 1-based position handed to addShop; it keeps counting across pages and returns to 1
	 * only in resetAndLoad.
	 */
	private int itemIndex = 1;
	/**
	 * True while a shop request is in flight, and also left true after an empty page, which stops
	 * onScroll from paging until the next resetAndLoad.
	 */
	private boolean isLoading;

	// category list
	private View headerView;
	private View footerView;
	private View fadeLayout;
	private LinearLayout footerLayout;
	private LinearLayout emptyLayout;
	private RecyclerView categoryList;
	private TagCategoryAdapter categoryAdapter;

	// api param
	private RequestParams shopParams;
	/**
	 * Type tag id from the first segment of "SHOP_FILTER"; empty or "0" means no type filter is
	 * sent.
	 */
	private String filterTypeTagId = "";
	private String filterTagIds = "";
	/**
	 * Starts null, so loadCountryFilter must run before buildShopParams is first called.
	 */
	private String countryCodes;

	// Intent Filter
	private Intent shopFilterIntent;

	// header item
	private TextView tagTitleView;
	private TextView tagIdView;
	private TextView filterTitleView;
	private ImageView worldFilterButton;
	private ImageView categoryAddButton;
	private LinearLayout tutorialLayout;
	private LinearLayout tooltipLayout;

	// tooltip step
	private View rootView;
	private String tutorialState = "";
	/**
	 * Number of guide steps; tooltipAnchors and tooltipTextIds are indexed by step and must hold
	 * this many entries.
	 */
	private final int tooltipCount = 3;
	private View[] tooltipAnchors = new View[tooltipCount];
	private int[] tooltipTextIds = new int[tooltipCount];
	/**
	 * Non-null while a guide tooltip is on screen; checkTutorial uses it to avoid starting the
	 * guide a second time.
	 */
	private Tooltip.TooltipView tooltipView;

	/**
	 * Shows guide step toolTipStep, and closing that tooltip shows the next step, so steps 0, 1
	 * and 2 chain through the callback. The third step, anchored on tooltipLayout, appears above
	 * its anchor without an overlay, while the others appear below with one. Once the step passes
	 * tooltipCount, the guide layer is hidden and "T" is stored, which checkTutorial treats as
	 * finished.
	 */
	private void showTutorialStep(int toolTipStep) {
		if(toolTipStep < tooltipCount) {
			final boolean overlay = (toolTipStep != 2);
			final int step = toolTipStep;
			// gravity
			final Tooltip.Gravity gravity = (step == 2) ? Tooltip.Gravity.TOP : Tooltip.Gravity.BOTTOM;

			tooltipView = Tooltip.make(hostActivity,
					new Tooltip.Builder(101)
							.anchor(tooltipAnchors[step], gravity)
							.closePolicy(new Tooltip.ClosePolicy()
									.insidePolicy(true, false)
									.outsidePolicy(true, false), 10000)
							.activateDelay(900)
							.showDelay(300)
							.text(hostActivity.getString(tooltipTextIds[step]))
							.withStyleId(R.style.ToolTipLayoutCustomStyle)
							.withArrow(true)
							.withOverlay(overlay)
							.floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
							.withCallback(new Tooltip.Callback() {
								@Override
								public void onTooltipShown(final Tooltip.TooltipView view) {

								}

								@Override
								public void onTooltipHidden(final Tooltip.TooltipView view) {
								}

								@Override
								public void onTooltipClose(final Tooltip.TooltipView view,
										final boolean fromUser,
										final boolean containsTouch) {
									// Cleared before chaining, so tooltipView only points at a
									// tooltip that is still shown.
									tooltipView = null;
									showTutorialStep(step + 1);
								}

								@Override
								public void onTooltipFailed(final Tooltip.TooltipView view) {
								}
							})
							.build());
			// show
			tooltipView.show();
		} else {
			tutorialLayout.setVisibility(View.GONE);
			prefs.putString("TUTORIAL_EVVANEX_LIST", "T");
		}
	}

	public EvvanexListShop() {
	}

	/**
	 * The category screen's result comes back to onActivityResult under requestCode, which is
	 * 102.
	 */
	private void initCategoryFilter(final int requestCode, final String filterType) {
		// category add button
		categoryAddButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shopFilterIntent = new Intent(hostActivity, FilterShop.class);
				startActivityForResult(shopFilterIntent, requestCode);
				hostActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.hold);
			}
		});

		// reset layout
		scrollListener.reset();
		// Together with the listener reset, this empties the strip so the page 1 tag load starts
		// fresh.
		categoryAdapter.clearTags();

		// load category
		loadTags(1, "SHOP_FILTER", "getShopCategoryList");
	}

	/**
	 * Requests one page of category tags and, in the callback, adds them to the strip and
	 * refreshes the header title. The preference is read when the request is sent, not when it
	 * returns.
	 */
	private void loadTags(final int page, String prefKey, String apiMethod) {
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("limit", pageSize);
		params.put("type", "category");

		final String prefValue = prefs.getString(prefKey, "");
		new TagApi(hostActivity, params, apiMethod, new TagApi.ApiCallback() {
			@Override
			public void serverCallback(JSONArray result) {
				addCategoryItems(result, page);
				categoryAdapter.notifyDataSetChanged();
				updateFilterTitle(prefValue);
			}
		}).exec();
	}

	/**
	 * Page 1 replaces the grid contents, and later pages append to them. The empty-state view
	 * changes only on a first load, so an empty later page leaves it hidden. An item whose "shop"
	 * or "tag" entry fails to parse is skipped without advancing itemIndex; for example, 20 good
	 * items on page 1 get indexes 1 to 20, and page 2 starts at 21.
	 */
	private void handleShopResponse(int page, boolean isFirst, JSONArray result) {
		if(page == 1) {
			shopAdapter.clear();
		}

		if (result.length() > 0) {
			if (isFirst) {
				emptyLayout.setVisibility(View.GONE);
			}

			for(int i = 0; i < result.length(); i++) {
				try {
					final JSONObject jsonItem = result.getJSONObject(i);
					JSONObject shopItem = jsonItem.getJSONObject("shop");
					JSONArray shopTagsItem = jsonItem.getJSONArray("tag");
					shopAdapter.addShop(itemIndex, shopItem, shopTagsItem);
					itemIndex++;
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}

			isLoading = false;
		} else {
			if (isFirst) {
				emptyLayout.setVisibility(View.VISIBLE);
			}
			// An empty page marks the list as exhausted by keeping isLoading set.
			isLoading = true;
		}
	}

	/**
	 * updateFilterTitle: 선택된 필터의 카테고리 이름을 타이틀에 표시
	 */
	private void updateFilterTitle(String prevFilter) {
		// Only the first pipe segment, the type tag id, is compared, so "12|5|7" shows the title
		// of the loaded tag with id 12. That segment must parse as an integer. If no loaded tag
		// matches, the title is left unchanged.
		if(!prevFilter.equals("")) {
			String[] prevFilters = prevFilter.split("[|]");
			ArrayList<TagInfo> tags = categoryAdapter.getTags();
			for(int i = 0; i < tags.size(); i++) {
				if(tags.get(i).getTagId() == Integer.parseInt(prevFilters[0])) {
					filterTitleView.setText(tags.get(i).getTitle());
				}
			}
		} else {
			filterTitleView.setText(hostActivity.getString(R.string.evvanex_category_0));
		}
	}

	/**
	 * addCategoryItems: json 아이템을 어댑터에 담기
	 */
	private void addCategoryItems(JSONArray result, int page) {
		// Page 1 replaces all tags; later pages add to them.
		if(page == 1) {
			categoryAdapter.clearTags();
		}
		if(result.length() > 0) {
			for(int i = 0; i < result.length(); i++) {
				try {
					final JSONObject jsonItem = result.getJSONObject(i);
					categoryAdapter.addTag(jsonItem, "shop");
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
			// Only a non-empty first page scrolls the strip back to its start.
			if(page == 1) {
				layoutManager.scrollToPosition(0);
			}
		}
	}

	/**
	 * Builds a fresh parameter set for each request. Country, type and tag filters are added only
	 * when set, and "0" counts as unset for both tag fields.
	 */
	private RequestParams buildShopParams(int page) {
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("limit", pageSize);
		params.put("language_code", GlobalApplication.getUserLanguageCode(prefs));
		if(!countryCodes.equals("")) {
			params.put("country_code", countryCodes);
		}
		if(!filterTypeTagId.equals("") && !filterTypeTagId.equals("0")) {
			params.put("filter_type_tag_id", filterTypeTagId);
		}
		if(!filterTagIds.equals("") && !filterTagIds.equals("0")) {
			params.put("filter_tag_id", filterTagIds);
		}
		return params;
	}

	/**
	 * Runs after every shop response; the guide starts only while the stored state is empty or
	 * "F" and none of its tooltips is showing.
	 */
	private void checkTutorial() {
		// Read on each call, so a "T" stored by the last guide step stops any later start.
		tutorialState = prefs.getString("TUTORIAL_EVVANEX_LIST", "");
		if(tooltipView == null && (tutorialState.equals("") || tutorialState.equals("F"))) {
			tutorialLayout.setVisibility(View.VISIBLE);
			tooltipAnchors = new View[]{
					worldFilterButton,
					categoryList,
					tooltipLayout
			};
			tooltipTextIds = new int[]{
					R.string.evvanex_guide_text_evvanex_list_1,
					R.string.evvanex_guide_text_evvanex_list_3,
					R.string.evvanex_guide_text_evvanex_list_4,
			};
			showTutorialStep(0);
		}
	}

	/**
	 * Splits "SHOP_FILTER" on "|" into the type tag id and the remaining ids rejoined with "|";
	 * for example, "12|5|7" gives type "12" and tags "5|7". filterTagIds is always rebuilt, but
	 * filterTypeTagId keeps its earlier value when the preference is empty.
	 */
	private void loadShopFilter() {
		filterTagIds = "";
		String prefShopFilter = prefs.getString("SHOP_FILTER", "");
		if(!prefShopFilter.equals("")) {
			String[] prefFilterIds = prefShopFilter.split("[|]");
			for(int i = 0; i < prefFilterIds.length; i++) {
				if(i == 0) {
					filterTypeTagId = prefFilterIds[i];
				} else {
					if(i > 1) { filterTagIds += "|"; }
					filterTagIds += prefFilterIds[i];
				}
			}
		}
	}

	/**
	 * Each entry of the stored JSON array whose "chk" is true adds the user's country at its
	 * "index", joined by "|", so checked indexes 0 and 2 give the first and third countries. On a
	 * parse error, the codes gathered up to that point are kept.
	 */
	private void loadCountryFilter() {
		// 국가 필터
		countryCodes = "";
		String userWorldFilters = prefs.getString("COUNTRY_ITEM", "");
		if(userWorldFilters != "") {
			try {
				JSONArray jsonItems = new JSONArray(userWorldFilters);
				for(int i = 0; i < jsonItems.length(); i++) {
					JSONObject jsonObj = jsonItems.getJSONObject(i);
					boolean filterChk = jsonObj.getBoolean("chk");
					if(filterChk) {
						int filterIndex = jsonObj.getInt("index");
						if(!countryCodes.equals("")) { countryCodes += "|"; }
						countryCodes += GlobalApplication.getUserCountryList(prefs).get(filterIndex);
					}
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Inflates the header and footer and finds their views. initCategoryList must come last
	 * because it uses categoryList and categoryAddButton found here.
	 */
	private void initHeaderViews() {
		// header
		headerView = hostActivity.getLayoutInflater().inflate(R.layout.evvanex_list_header, null);
		footerView = hostActivity.getLayoutInflater().inflate(R.layout.evvanex_list_footer, null);
		// category 리스트
		worldFilterButton = (ImageView) headerView.findViewById(R.id.filterWorldBtn);
		filterTitleView = (TextView)headerView.findViewById(R.id.filterTitleText);
		categoryList = (RecyclerView) headerView.findViewById(R.id.evvanexCategoryList);
		categoryAddButton = (ImageView) headerView.findViewById(R.id.categoryAddViewBtn);
		emptyLayout = (LinearLayout) headerView.findViewById(R.id.noneLayout);
		tooltipLayout = (LinearLayout)headerView.findViewById(R.id.shopListTooltip);
		// footer
		footerLayout = (LinearLayout)footerView.findViewById(R.id.evvanexFooterLayout);
		// world filter button
		worldFilterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent worldFilterIntent = new Intent(hostActivity, FilterWorld.class);
				worldFilterIntent.putExtra("country", countryCodes);
				// Passes the current country codes to FilterWorld; its result returns as request
				// 101.
				startActivityForResult(worldFilterIntent, 101);
				hostActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.hold);
			}
		});

		initCategoryList();
	}

	/**
	 * The scroll listener is created before initCategoryFilter because that method resets it.
	 * isLoading is passed by value, so the listener gets its value at this moment rather than
	 * later changes.
	 */
	private void initCategoryList() {
		// 카테고리 리스트
		layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
		categoryList.setLayoutManager(layoutManager);
		categoryAdapter = new TagCategoryAdapter(hostActivity, "list");
		categoryList.setAdapter(categoryAdapter);

		// 스크롤 이벤트
		scrollListener = new EndlessScrollListener(layoutManager, isLoading, firstPage, pageSize) {
			@Override
			public void onLoadMore(int page) {
				loadTags(page, "SHOP_FILTER", "getShopCategoryList");
			}
		};
		categoryList.addOnScrollListener(scrollListener);
		categoryList.addOnItemTouchListener(new RecyclerItemClickListener(hostActivity, new RecyclerItemClickListener.ItemClickCallback() {
			@Override
			public void onItemClick(View view, int index) {
				// Kept in a field so the delayed message 2 can later hide this same item's
				// overlay.
				fadeLayout = view.findViewById(R.id.fadeLayout);
				fadeLayout.setVisibility(View.VISIBLE);

				tagTitleView = (TextView) view.findViewById(R.id.tagTitle);
				tagIdView = (TextView) view.findViewById(R.id.tagId);
				String tagIdData = tagIdView.getText().toString();
				// Stores the clicked tag's id text as the new category filter, which
				// loadShopFilter then reads back before the grid reloads.
				prefs.putString("SHOP_FILTER", tagIdData);
				shopAdapter.notifyDataSetChanged();

				filterTitleView.setText(tagTitleView.getText());
				// Hides the item's fade overlay after 200 ms through the handler below.
				handler.sendEmptyMessageDelayed(2, 200);

				loadShopFilter();
				resetAndLoad();
			}
		}));
		initCategoryFilter(102, "shop");
	}

	/**
	 * Works on the view saved by the last category click, so it needs a click to have happened
	 * first.
	 */
	private void hideFadeLayout() {
		View fadeView = fadeLayout.findViewById(R.id.fadeLayout);
		fadeView.setVisibility(View.GONE);
	}

	/**
	 * Message 2 is the only message handled; it hides the clicked category's overlay.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 2:
					hideFadeLayout();
					break;
				default:
					break;
			}
			return false;
		}
	});

	/**
	 * Finds the grid views, attaches the header and footer, sets the shop adapter, and wires
	 * pull-to-refresh and the scroll-up button.
	 */
	private void initShopList() {
		// 뷰 설정
		initHeaderViews();
		shopListView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.evvanexShopList);
		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.shopSwipeRefreshLayout);
		scrollUpButton = (FloatingActionButton)rootView.findViewById(R.id.scrollUpButton);
		tutorialLayout = (LinearLayout)rootView.findViewById(R.id.fadeEvvanexListLayout);
		// Header, footer
		shopListView.addHeaderView(headerView);
		shopListView.addFooterView(footerView);
		// shop list
		shopAdapter = new ShopListAdapter(hostActivity, this);
		shopListView.setOnScrollListener(this);
		shopListView.setAdapter(shopAdapter);
		// swipe refresh layout
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadShopFilter();
				loadCountryFilter();
				resetAndLoad();
				// The spinner is dismissed as soon as the request starts, without waiting for the
				// response.
				swipeRefresh.setRefreshing(false);
			}
		});

		scrollUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shopListView.setSelection(0);
			}
		});
	}

	/**
	 * Resets paging state together, so onScroll's threshold and itemIndex match a list that starts
	 * again at page 1.
	 */
	private void resetAndLoad() {
		currentPage = 1;
		loadThreshold = 20;
		itemIndex = 1;
		loadShopPage(1, true);
	}

	/**
	 * Creates prefs before the filter loaders read it, and loads both filters before resetAndLoad
	 * builds the first request.
	 */
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.evvanex_list_shop, null);
		prefs = new PreferenceStore(hostActivity);
		helper = new ScreenHelper(hostActivity);

		// 리스트 초기화
		loadCountryFilter();
		loadShopFilter();
		initShopList();

		// 샵리스트 로드하기
		resetAndLoad();
		return rootView;
	}

	/**
	 * Sets isLoading and shows the footer before sending. The callback clears the footer and runs
	 * the guide check after every response, whether or not it returned shops.
	 */
	public void loadShopPage(final int page, final boolean isFirst) {
		// 로딩 활성화
		shopParams = buildShopParams(page);
		isLoading = true;
		footerLayout.setVisibility(View.VISIBLE);

		new ShopApi(hostActivity, shopParams, "getShop", new ShopApi.ApiCallback() {
			@Override
			public void serverCallback(JSONArray result) {
				handleShopResponse(page, isFirst, result);
				// 리스트 rebuild
				shopAdapter.notifyDataSetChanged();
				// 로딩 비활성화
				footerLayout.setVisibility(View.GONE);
				// 사용자 가이드
				checkTutorial();
			}
		}).exec();
	}

	/**
	 * The opened screen's result returns as request 103.
	 */
	public void startShopPageForResult(Intent intent) {
		startActivityForResult(intent, 103);
		hostActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
	}

	/**
	 * 101 is the world filter, 102 the category filter and 103 the shop page opened by
	 * startShopPageForResult.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 103) {
			if(resultCode == hostActivity.RESULT_OK) {
				// The returned favorite value is applied to the item at the returned position,
				// which defaults to 0.
				String myFavorite = data.getStringExtra("userFavorite");
				int position = data.getIntExtra("position", 0);
				shopAdapter.updateFavorite(position, myFavorite);
			}
		} else if(requestCode == 101) {
			if(resultCode == hostActivity.RESULT_OK && data.getBooleanExtra("is_refresh", false)) {
				loadCountryFilter();
				resetAndLoad();
			}
		} else if(requestCode == 102) {
			if(resultCode == hostActivity.RESULT_OK && data.getBooleanExtra("is_refresh", false)) {
				// The stored value is read here so the header title can be matched against the
				// tags already in the strip.
				final String prevFilter = prefs.getString("SHOP_FILTER", "");
				loadShopFilter();
				updateFilterTitle(prevFilter);
				resetAndLoad();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The load condition is met when the first visible row reaches the count of rows not on
		// screen. For example, with 24 items and 8 visible, lastItem is 16, so a first visible row
		// of 16 with 24 being at least the threshold of 20 requests page 2.
		int lastItem = totalItemCount - visibleItemCount;

		// The scroll-up button shows only after the grid has moved past its first row.
		if(firstVisibleItem > 0) {
			scrollUpButton.setVisibility(View.VISIBLE);
		} else {
			scrollUpButton.setVisibility(View.GONE);
		}

		//load more list
		if(firstVisibleItem >= lastItem && totalItemCount != 0 && isLoading == false && totalItemCount >= loadThreshold) {
			currentPage++;
			loadThreshold = loadThreshold + 20;
			loadShopPage(currentPage, false);
		}
	}
}
