/*
 * Shows a paged feed grid whose header holds a horizontal strip of category tags, a country filter
 * button, a filter title and an empty-state layout. The filters live in prefs: "FEED_FILTER" holds
 * the chosen tag ids and "COUNTRY_ITEM" the checked countries, which buildFeedParams adds to each
 * feed request. reloadFeeds restarts at page 1, and onScroll asks for later pages as the grid
 * reaches its bottom. Tapping a tag, pulling to refresh, or getting a result back from the country
 * (201) or tag (202) filter screens re-reads the filters and reloads. A detail result (204) only
 * updates one row's favorite state. createView must load the country codes and build the views
 * before the first reload, because fetchFeeds uses loadingFooter and buildFeedParams reads
 * countryCodes.
 */
package com.evvanex.android.activity.evvanex;

import android.app.Activity;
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
import com.evvanex.android.adapter.FeedListAdapter;
import com.evvanex.android.adapter.TagCategoryAdapter;
import com.evvanex.android.activity.BaseFragment;
import com.evvanex.android.activity.filter.FilterFeed;
import com.evvanex.android.activity.filter.FilterWorld;
import com.evvanex.android.api.FeedApi;
import com.evvanex.android.api.TagApi;
import com.evvanex.android.model.TagInfo;
import com.evvanex.android.util.ScreenHelper;
import com.evvanex.android.lib.EndlessScrollListener;
import com.evvanex.android.lib.RecyclerItemClickListener;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the grid's own scroll listener in setupList, so onScroll drives both the scroll-up
 * button and feed paging.
 */
public class FeedListFragment extends BaseFragment implements AbsListView.OnScrollListener {

	/* view 정보 */
	private View rootView;
	private TextView tagIdView, tagTitleView;

	private ScreenHelper helper;
	private GridViewWithHeaderAndFooter feedGrid;

	private FloatingActionButton scrollUpButton;
	private SwipeRefreshLayout refreshLayout;
	private RequestParams feedParams;
	private LinearLayout emptyLayout, loadingFooter;
	private View headerView, footerView, fadeView;

	private FeedListAdapter feedAdapter;
	private TagCategoryAdapter tagAdapter;
	private RecyclerView categoryList;
	/**
	 * When true, feed paging is blocked. It is set while a feed request is in flight and after an
	 * empty page, and cleared only after a page that had rows.
	 */
	private boolean isLoading;
	/**
	 * One page size of 20 serves the feed requests, the tag requests and each step of
	 * loadThreshold.
	 */
	private final int startPage = 1, defaultLimit = 20;
	/**
	 * loadThreshold is the list size needed before the next page may load. It starts at one page,
	 * which is 20.
	 */
	private int currentPage = 1, loadThreshold = defaultLimit;

	private EndlessScrollListener endlessScroll;
	private ImageView worldFilterButton;
	private TextView filterTitleView;

	private StaggeredGridLayoutManager categoryLayoutManager = null;
	private ImageView categoryAddButton;

	private String filterTagIds;
	private String countryCodes;
	private Intent filterIntent;

	/**
	 * Message 2 is posted 200 ms after a tag tap and hides the selection overlay that the tap
	 * showed.
	 */
	Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
				case 2:
					hideFade();
					break;
			}

			return false;
		}
	});

	/**
	 * Builds one feed request. For example, page 2 with countryCodes "KR|US" and filterTagIds "3"
	 * gives page 2, limit 20, country_code "KR|US" and filter_tag_id "3". An empty country string
	 * leaves out country_code, and an empty or "0" tag filter leaves out filter_tag_id.
	 * countryCodes must already be set by loadCountryCodes.
	 */
	private RequestParams buildFeedParams(int pageNumber) {

		final RequestParams params = new RequestParams();

		params.put("page", pageNumber);
		params.put("limit", defaultLimit);

		if (!countryCodes.equals("")) {
			params.put("country_code", countryCodes);
		}

		if ((filterTagIds != "") && (!filterTagIds.equals("0"))) {
			params.put("filter_tag_id", filterTagIds);
		}

		return params;
	}

	// 필터처리
	private void openFeedFilter(final int requestCode, String filterKey) {

		// Results for this FilterFeed request arrive in onActivityResult under requestCode, which
		// is 202 here.
		categoryAddButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				filterIntent = new Intent(hostActivity, FilterFeed.class);

				startActivityForResult(filterIntent, requestCode);

				hostActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.hold);
			}
		});

		// Resets the strip's paging and empties it before asking again for the first page of
		// categories.
		endlessScroll.reset();
		tagAdapter.clearTags();

		loadCategories(startPage, "FEED_FILTER", "getFeedCategoryList");

	}

	// 카테고리 태그 로딩 처리
	private void loadCategories(final int page, final String filterKey, String apiMethod) {

		final RequestParams tagParams = new RequestParams();
		tagParams.put("page", page);
		tagParams.put("limit", defaultLimit);
		tagParams.put("type", "category"); // 기본 카테고리 요청

		// The filter is read when the request is sent, so the title shown on the response matches
		// prefs at that moment.
		final String filter = prefs.getString(filterKey, "");

		/* tag list API */
		new TagApi(hostActivity, tagParams, apiMethod, new TagApi.ApiCallback() {

			@Override
			public void serverCallback(JSONArray tagArray) {

				appendCategories(tagArray, page);

				tagAdapter.notifyDataSetChanged();

				showFilterTitle(filter);

			}
		}).exec();
	}

	// 필터 타이틀 보여주기
	private void showFilterTitle(String filter) {

		if(filter != "") {
			// split takes a regex, so the pipe sits in a character class to match it literally.
			// Only the first id names the title: for "5|9", the tag whose id is 5 supplies the
			// text. If no loaded tag matches, the title is left as it was.
			final String[] filterTags = filter.split("[|]");
			final ArrayList<TagInfo> tags = tagAdapter.getTags();

			for (int i = 0; i < tags.size(); i++) {

				if (tags.get(i).getTagId() == Integer.parseInt(filterTags[0])) {

					filterTitleView.setText(tags.get(i).getTitle());
				}
			}
		} else {
			filterTitleView.setText(hostActivity.getString(R.string.evvanex_category_0));
		}
	}

	// 카테고리 항목 추가 처리
	private void appendCategories(JSONArray tagArray, int page) {

		// Page 1 replaces the strip; later pages extend it.
		if (page == 1) {
			tagAdapter.clearTags();
		}

		if (tagArray.length() > 0) {
			for (int i = 0; i < tagArray.length(); i++) {
				try {
					final JSONObject tagObject = tagArray.getJSONObject(i);
					tagAdapter.addTag(tagObject, "feed");

				} catch (final JSONException e) {
					e.printStackTrace();
				}
			}

			if (page == 1) {
				// Only a fresh first page jumps the strip back to its start, so appending later
				// pages does not move the user's place.
				categoryLayoutManager.scrollToPosition(0);
			}
		}
	}

	// 피드 리스트 표시 처리
	private void appendFeeds(int page, final boolean reset, JSONArray feedArray) {

		// Page 1 replaces the feed. The empty-state layout changes only on a reset load, so an
		// empty later page does not hide rows already shown.
		if (page == 1) {
			feedAdapter.clear();
		}

		if (feedArray.length() > 0) {
			if (reset) {
				emptyLayout.setVisibility(View.GONE);
			}

			for (int i = 0; i < feedArray.length(); i++) {
				try {
					final JSONObject itemObj = feedArray.getJSONObject(i);
					final JSONObject feedObj = itemObj.getJSONObject("feed");
					final JSONArray  tagArray = itemObj.getJSONArray("tag");

					feedAdapter.addFeed(feedObj, tagArray);

				} catch (final JSONException e) {
					e.printStackTrace();
				}
			}
			isLoading = false;
		} else {
			if (reset) {
				emptyLayout.setVisibility(View.VISIBLE);
			}

			// An empty page leaves paging blocked. Only a later load that returns rows clears the
			// flag again.
			isLoading = true;
		}
	}

	// 국가 코드 로딩 처리
	private void loadCountryCodes() {

		// COUNTRY_ITEM is a JSON array of objects with "chk" and "index". Each checked index is
		// looked up in the user's country list and joined with "|". With the entries (true, 0),
		// (false, 1) and (true, 2) and the list A, B, C, the result is "A|C". On a JSONException,
		// the codes built so far are kept.
		final String countryString = prefs.getString("COUNTRY_ITEM", "");

		countryCodes = "";

		if(countryString != "") {
			try {
				final JSONArray countryList = new JSONArray(countryString);

				for (int i = 0; i < countryList.length(); i++) {
					final JSONObject countryObject = countryList.getJSONObject(i);

					if (countryObject.getBoolean("chk")) {
						final int index = countryObject.getInt("index");

						if (!countryCodes.equals("")) countryCodes += "|";

						countryCodes += GlobalApplication.getUserCountryList(prefs).get(index);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 태그 필터 로드 처리
	private void loadTagFilter() {
		// Rebuilds filterTagIds by splitting on "|" and joining again, which gives the stored ids
		// in the same order. An empty pref leaves filterTagIds unchanged.
		String filter = prefs.getString("FEED_FILTER", "");

		if (!filter.equals("")) {
			String[] filterTags = filter.split("[|]");

			for (int i = 0; i < filterTags.length; i++) {

				if (i == 0) {
					filterTagIds = filterTags[i];
				} else {

					filterTagIds += "|";

					filterTagIds += filterTags[i];
				}
			}
		}
	}

	// 뷰헤더 초기화 처리
	private void initHeaderViews() {
		// The filter widgets and the empty-state layout live in the inflated header, so they are
		// looked up there rather than in rootView.
		headerView = hostActivity.getLayoutInflater().inflate(R.layout.evvanex_list_header, null);
		footerView = hostActivity.getLayoutInflater().inflate(R.layout.evvanex_list_footer, null);

		worldFilterButton = (ImageView) headerView.findViewById(R.id.filterWorldBtn);
		filterTitleView = (TextView) headerView.findViewById(R.id.filterTitleText);
		categoryList = (RecyclerView) headerView.findViewById(R.id.evvanexCategoryList);
		categoryAddButton = (ImageView) headerView.findViewById(R.id.categoryAddViewBtn);
		emptyLayout = (LinearLayout) headerView.findViewById(R.id.noneLayout);
		loadingFooter = (LinearLayout) footerView.findViewById(R.id.evvanexFooterLayout);

		worldFilterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				final Intent intent = new Intent(hostActivity, FilterWorld.class);
				intent.putExtra("country", countryCodes);

				// 201 is the request code that onActivityResult uses for the country filter
				// result.
				startActivityForResult(intent, 201);

				hostActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.hold);

			}
		});

		initCategoryList();
	}

	// 카테고리 리스트 초기화 처리
	private void initCategoryList() {
		/* tag list */
		categoryLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
		categoryList.setLayoutManager(categoryLayoutManager);

		tagAdapter = new TagCategoryAdapter(hostActivity, "list");

		categoryList.setAdapter(tagAdapter);

		// isLoading is a primitive, so the listener receives its value at construction only.
		endlessScroll = new EndlessScrollListener(categoryLayoutManager, isLoading, startPage, defaultLimit) {

			@Override
			public void onLoadMore(int page) {

				loadCategories(page, "FEED_FILTER", "getFeedCategoryList");
			}
		};

		categoryList.addOnScrollListener(endlessScroll);

		categoryList.addOnItemTouchListener(new RecyclerItemClickListener(hostActivity, new RecyclerItemClickListener.ItemClickCallback() {

			@Override
			public void onItemClick(View view, int position) {

				/* 선택된 태그 필터 정보 저장 */
				fadeView = view.findViewById(R.id.fadeLayout);
				fadeView.setVisibility(View.VISIBLE);

				tagTitleView = (TextView) view.findViewById(R.id.tagTitle);
				tagIdView = (TextView) view.findViewById(R.id.tagId);

				String filter = tagIdView.getText().toString();

				prefs.putString("FEED_FILTER", filter);

				feedAdapter.notifyDataSetChanged();

				filterTitleView.setText(tagTitleView.getText());

				/* 선택된 이펙트값 처리 시간에 지연을 준다 */
				messageHandler.sendEmptyMessageDelayed(2, 200);

				/* 선택된 태그 정보 재로딩 */
				loadTagFilter();

				/* 피드 재로딩 */
				reloadFeeds();


			}
		}));

		// This runs last because openFeedFilter uses endlessScroll and tagAdapter, which are
		// created above. It also wires the add button to the tag filter screen under request code
		// 202.
		openFeedFilter(202, "feed");
	}

	// 선택 효과 숨기기
	private void hideFade() {
		// fadeView is itself the fadeLayout view, and findViewById returns a view whose own id
		// matches, so this hides that overlay.
		fadeView.findViewById(R.id.fadeLayout).setVisibility(View.GONE);
	}

	// 리스트 화면 설정 처리
	private void setupList() {

		initHeaderViews();

		feedGrid = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.evvanexFeedList);
		scrollUpButton = (FloatingActionButton) rootView.findViewById(R.id.scrollUpButton);
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.feedSwipeRefreshLayout);

		feedGrid.addHeaderView(headerView);
		feedGrid.addFooterView(footerView);

		feedAdapter = new FeedListAdapter(hostActivity, this);
		feedGrid.setAdapter(feedAdapter);

		feedGrid.setOnScrollListener(this);

		scrollUpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				feedGrid.setSelection(0);
			}
		});

		// A pull re-reads both filters before reloading. The spinner stops at once rather than
		// when the response arrives.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadTagFilter();

				loadCountryCodes();

				reloadFeeds();

				refreshLayout.setRefreshing(false);
			}
		});
	}

	//리로드 처리
	private void reloadFeeds() {
		// Restores paging to its starting state: page 1 and a threshold of one page.
		currentPage = 1;
		loadThreshold = defaultLimit;

		fetchFeeds(currentPage, true);
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.evvanex_list_feed, null);

		filterTagIds = prefs.getString("FEED_FILTER", "");

		helper = new ScreenHelper(hostActivity);

		loadCountryCodes();

		setupList();

		reloadFeeds();

		return rootView;
	}

	// 피드 로딩 처리
	public void fetchFeeds(final int page, final boolean reset) {

		// Setting isLoading here keeps onScroll from asking for another page until this response
		// has been handled in appendFeeds.
		feedParams = buildFeedParams(page);

		isLoading = true;

		loadingFooter.setVisibility(View.VISIBLE);

		/* 슈핑 피드 api */
		new FeedApi(hostActivity, feedParams, "getFeedList", new FeedApi.ApiCallback() {

			@Override
			public void serverCallback(JSONArray feedArray) {


				appendFeeds(page, reset, feedArray);

				feedAdapter.notifyDataSetChanged();

				loadingFooter.setVisibility(View.GONE);
			}
		}).exec();
	}

	/**
	 * Opens a screen under request code 204. Its OK result comes back to onActivityResult, which
	 * updates one row's favorite state.
	 */
	public void startResultActivity(Intent intent) {
		startActivityForResult(intent, 204);
		hostActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 204) {

			if (resultCode == Activity.RESULT_OK) {
				final String userFavorite = data.getStringExtra("userFavorite");
				// A missing position defaults to 0, so the first row is the one updated.
				final int position = data.getIntExtra("position", 0);

				/* 특정 아이템 관심 상태 업데이트 */
				feedAdapter.setFavoriteAt(position, userFavorite);
			}

		} else if (requestCode == 201) {

			if (resultCode == Activity.RESULT_OK) {
				// The feed reloads only when the country screen reports "is_refresh". After an OK
				// result without that flag, the current list stays as it is.
				final boolean refresh = data.getBooleanExtra("is_refresh", false);

				if (refresh) {
					loadCountryCodes();

					reloadFeeds();
				}
			}

		} else if (requestCode == 202) {

			if (resultCode == Activity.RESULT_OK) {
				final boolean refresh = data.getBooleanExtra("is_refresh", false);

				if (refresh) {

					// The filter is read before the title is set, so the title reflects the tag
					// choice that the filter screen just saved.
					String filter = prefs.getString("FEED_FILTER", "");

					loadTagFilter();

					showFilterTitle(filter);

					reloadFeeds();
				}
			}

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// lastItemPosition is the first visible index at which the last item is on screen. For
		// example, 40 total with 8 visible gives 32.
		final int lastItemPosition = totalItemCount - visibleItemCount;

		if (firstVisibleItem > 0) {
			scrollUpButton.setVisibility(View.VISIBLE);
		} else {
			scrollUpButton.setVisibility(View.GONE);
		}

		// This fires only at the bottom, with no request pending, once the list has reached
		// loadThreshold. With 40 total and 8 visible, it triggers at firstVisibleItem 32 if
		// loadThreshold is 40 or less.
		if ((firstVisibleItem >= lastItemPosition) && (totalItemCount != 0) && !isLoading && (totalItemCount >= loadThreshold)) {

			// Each page request raises the threshold by 20. After page 2 is requested, the
			// threshold is 40, so page 3 waits until the list holds at least 40 items.
			currentPage++;
			loadThreshold += defaultLimit;

			fetchFeeds(currentPage, false);
		}
	}
}
