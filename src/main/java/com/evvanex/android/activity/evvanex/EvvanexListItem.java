/*
 * Shows a paged grid of items filtered by country and by category tag, with a horizontal strip of
 * categories in the grid header. `refresh` resets paging and calls `loadItems`, whose response
 * goes through `handleItems`. `onScroll` asks for the next page once the end of the grid is
 * reached. The filters live in preferences ("COUNTRY_ITEM", "ITEM_FILTER") and are copied into
 * `countryFilter` and `tagFilter` by `loadCountries` and `loadTagFilter`; these must run before a
 * request, because `buildParams` reads the fields. Category taps, pull-to-refresh and results from
 * the filter screens reload the filters and then refresh.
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
import com.evvanex.android.activity.BaseFragment;
import com.evvanex.android.activity.filter.FilterItem;
import com.evvanex.android.activity.filter.FilterWorld;
import com.evvanex.android.adapter.ItemAdapter;
import com.evvanex.android.adapter.TagCategoryAdapter;
import com.evvanex.android.api.ItemApi;
import com.evvanex.android.api.TagApi;
import com.evvanex.android.lib.EndlessScrollListener;
import com.evvanex.android.lib.RecyclerItemClickListener;
import com.evvanex.android.model.TagInfo;
import com.evvanex.android.util.ScreenHelper;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose `page`, `limit` and `loading` fields control when another page of items is
 * fetched.
 */
public class EvvanexListItem extends BaseFragment implements AbsListView.OnScrollListener {
    private Intent intent;
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private View headerView;
    private View footerView;
    private GridViewWithHeaderAndFooter itemList;
    private RequestParams params;
    private LinearLayout noneLayout;
    private LinearLayout noneItemLayout;
    private LinearLayout footerLayout;
    private ScreenHelper helper;
    private TextView filterTitle;
    private ImageView filterWorldButton;
    private FloatingActionButton scrollUpButton;
    private ItemAdapter itemAdapter;
    private RecyclerView categoryList;
    private ImageView categoryAddButton;
    private TagCategoryAdapter categoryAdapter;
    /**
     * Row index passed to `itemAdapter.updateCounts` when a request-303 result returns.
     */
    private int position;
    private StaggeredGridLayoutManager layoutManager = null;
    private EndlessScrollListener endlessScroll;
    /**
     * True while an item request is in flight, and also after an empty page arrives; while it is
     * true, `onScroll` starts no new page.
     */
    private boolean loading;
    private View fadeLayout;
    private TextView tagId;
    private TextView tagTitle;
    private String tagFilter;
    private String countryFilter;
    private final int pageStart = 1;
    private final int pageSize = 20;
    /**
     * Last page asked for; `refresh` sets it back to 1.
     */
    private int page;
    /**
     * Number of items expected once all pages so far have loaded: 20 after page 1, 40 after page
     * 2. `onScroll` waits until the grid holds at least this many.
     */
    private int limit;

    public EvvanexListItem() {
        page = pageStart;
        limit = pageSize;
    }
    /**
     * The `page` argument shadows the field. `limit` is always `pageSize` and not the running
     * `limit` field. `countryFilter` must be non-null, so `loadCountries` has to have run. A tag
     * filter of "0" is left out like an empty one.
     */
    private RequestParams buildParams(int page) {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("limit", pageSize);
        if (!countryFilter.equals("")) params.put("country_code", countryFilter);
        if (tagFilter != "" && !tagFilter.equals("0")) params.put("filter_tag_id", tagFilter);
        return params;
    }

    /**
     * Opens the category picker with `requestCode` (302 here), whose result `onActivityResult`
     * handles. It then resets the endless scroller and reloads category page 1 from scratch.
     */
    private void setupCategoryAdd(final int requestCode, final String filterKey) {
        categoryAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(hostActivity, FilterItem.class);
                startActivityForResult(intent, requestCode);
                hostActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.hold);
            }
        });
        endlessScroll.reset();
        categoryAdapter.clearTags();
        loadCategories(1, "ITEM_FILTER", "getCategoryList");
    }

    /**
     * Fetches one page of category tags.
     */
    private void loadCategories(final int page, final String storageKey, String apiUrl) {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("limit", pageSize);
        params.put("type", "category");

        // Read when the request is sent, and applied after the tags arrive, so `updateFilterTitle`
        // can look the id up among the loaded tags.
        final String storageCheck = prefs.getString(storageKey, "");
        TagApi tagApi = new TagApi(hostActivity, params, apiUrl, new TagApi.ApiCallback() {
            @Override
            public void serverCallback(JSONArray data) {
                // Page 1 replaces the strip; later pages add to it.
                handleCategories(data, page);
                categoryAdapter.notifyDataSetChanged();
                updateFilterTitle(storageCheck);
            }
        });
        tagApi.exec();
    }

    /**
     * Called on page 1 with `isInit` true from `refresh`. A page that fails to parse at one entry
     * skips only that entry. An empty page leaves `loading` true, which stops further paging until
     * a later request returns items.
     */
    private void handleItems(int page, boolean isInit, JSONArray data) {
        if (page == 1) itemAdapter.clear();
        if (data.length() > 0) {
            if (isInit) noneLayout.setVisibility(View.GONE);
            for (int i = 0; i < data.length(); i += 1) {
                try {
                    JSONObject currentItem = data.getJSONObject(i);
                    itemAdapter.addItem(currentItem, "evvanex");
                }
                catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
            loading = false;
        }
        else {
            if (isInit) noneLayout.setVisibility(View.VISIBLE);
            loading = true;
        }
    }

    /**
     * Uses only the first id in a "|"-joined filter; e.g. "12|30" shows the title of tag 12. That
     * id must be numeric for `parseInt`. If no loaded tag matches, the title keeps its previous
     * text; if several match, the last one wins.
     */
    private void updateFilterTitle(String storageCheck) {
        if (storageCheck != "") {
            String[] filterData = storageCheck.split("[|]");
            ArrayList<TagInfo> CategoryItems = categoryAdapter.getTags();
            for (int i = 0; i < CategoryItems.size(); i += 1) {
                if (CategoryItems.get(i).getTagId() == Integer.parseInt(filterData[0])) {
                    filterTitle.setText(CategoryItems.get(i).getTitle());
                }
            }
        }
        else filterTitle.setText(hostActivity.getString(R.string.evvanex_category_0));
    }

    private void handleCategories(JSONArray data, int page) {
        if (page == 1) categoryAdapter.clearTags();
        if (data.length() > 0) {
            for (int i = 0; i < data.length(); i += 1) {
                try {
                        JSONObject item = data.getJSONObject(i);
                        categoryAdapter.addTag(item, "item");
                }
                catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
            // Returns the strip to its start only when page 1 replaced the list.
            if (page == 1) layoutManager.scrollToPosition(0);
        }
    }

    /**
     * Same country join as in the tab fragment: checked entries map through the user's country
     * list and are joined with "|". A parse error keeps what was joined before it.
     */
    private void loadCountries() {
        countryFilter = "";
        String countryData = prefs.getString("COUNTRY_ITEM", "");
        if (countryData != "") {
            try {
                JSONArray countries = new JSONArray(countryData);
                for (int i = 0; i < countries.length(); i += 1) {
                    JSONObject countryObject = countries.getJSONObject(i);
                    if (countryObject.getBoolean("chk")) {
                        int index = countryObject.getInt("index");
                        if (!countryFilter.equals("")) countryFilter += "|";
                        countryFilter += GlobalApplication.getUserCountryList(prefs).get(index);
                    }
                }
            }
            catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Splits and rejoins the stored value with "|", so "5|9" yields "5|9". An empty stored value
     * leaves `tagFilter` unchanged.
     */
    private void loadTagFilter() {
        String storageCheck = prefs.getString("ITEM_FILTER", "");
        if (!storageCheck.equals("")) {
            String filterData[] = storageCheck.split("[|]");
            for (int i = 0; i < filterData.length; i += 1) {
                    if (i == 0) tagFilter = filterData[i];
                    else {
                        tagFilter += "|";
                        tagFilter += filterData[i];
                    }
            }
        }
    }

    private void initHeader() {
        // The header carries the filter controls, the category strip and the empty-result message.
        // The footer carries the loading row that `loadItems` shows and hides.
        headerView = hostActivity.getLayoutInflater().inflate(R.layout.evvanex_list_header, null);
        footerView = hostActivity.getLayoutInflater().inflate(R.layout.evvanex_list_footer, null);
        filterWorldButton = (ImageView) headerView.findViewById(R.id.filterWorldBtn);
        filterTitle = (TextView) headerView.findViewById(R.id.filterTitleText);
        categoryList = (RecyclerView) headerView.findViewById(R.id.evvanexCategoryList);
        categoryAddButton = (ImageView) headerView.findViewById(R.id.categoryAddViewBtn);
        noneLayout = (LinearLayout) headerView.findViewById(R.id.noneLayout);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.evvanexFooterLayout);

        filterWorldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(hostActivity , FilterWorld.class);
                intent.putExtra("country", countryFilter);
                // Request 301 returns to `onActivityResult`, which reloads the countries and
                // refreshes the grid.
                startActivityForResult(intent, 301);
                hostActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.hold);
            }
        });
        initCategoryList();
    }

    private void initCategoryList() {
        // One row laid out horizontally, so categories scroll sideways inside the grid header.
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        categoryList.setLayoutManager(layoutManager);
        categoryAdapter = new TagCategoryAdapter(hostActivity, "list");
        categoryList.setAdapter(categoryAdapter);

        // The `loading` value is copied into the listener when it is built. Later pages of
        // categories go through `loadCategories` with the same storage key.
        endlessScroll = new EndlessScrollListener(layoutManager, loading, pageStart, pageSize) {
            @Override
            public void onLoadMore(int page) {
                loadCategories(page, "ITEM_FILTER", "getCategoryList");
            }
        };
        categoryList.addOnScrollListener(endlessScroll);

        categoryList.addOnItemTouchListener(new RecyclerItemClickListener(hostActivity, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // Keeps this view's overlay so `hideFade` can hide it when message 2 fires 200 ms
                // later.
                fadeLayout = view.findViewById(R.id.fadeLayout);
                EvvanexListItem.this.fadeLayout.setVisibility(View.VISIBLE);
                tagTitle = (TextView) view.findViewById(R.id.tagTitle);
                tagId = (TextView) view.findViewById(R.id.tagId);

                String select = tagId.getText().toString();

                // Replaces any multi-tag selection with the single tapped id. It is written before
                // `loadTagFilter` so that call reads the new value.
                prefs.putString("ITEM_FILTER", select);

                filterTitle.setText(tagTitle.getText());

                handler.sendEmptyMessageDelayed(2, 200);

                loadTagFilter();
                refresh();
            }
        }));
        // Must run after `endlessScroll` and `categoryAdapter` exist, because it resets both and
        // loads the first category page.
        setupCategoryAdd(302, "item");
    }

    /**
     * Message 2, sent after a category tap, hides the tapped item's overlay; other message codes
     * are ignored.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message input) {
            switch (input.what) {
                case 2:
                    hideFade();
                    break;
            }
            return false;
        }
    });

    private void hideFade() {
        // `fadeLayout` was found by the id `fadeLayout`, so this lookup returns the view itself
        // when it matches.
        fadeLayout.findViewById(R.id.fadeLayout).setVisibility(View.GONE);
    }

    private void initItemList() {
        // Must come first: the header, footer and their child views are built here before they are
        // added to the grid.
        initHeader();
        scrollUpButton = (FloatingActionButton) rootView.findViewById(R.id.scrollUpButton);
        itemList = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.evvanexItemList);
        noneItemLayout = (LinearLayout) rootView.findViewById(R.id.noneItemLayout);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.itemSwipeRefreshLayout);
        itemList.addHeaderView(headerView);
        itemList.addFooterView(footerView);
        itemAdapter = new ItemAdapter(hostActivity);
        itemList.setOnScrollListener(this);
        itemList.setAdapter(itemAdapter);
        scrollUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemList.setSelection(0);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads both filters from preferences so edits made elsewhere apply. The spinner
                // is stopped at once instead of when the response arrives.
                loadTagFilter();
                loadCountries();
                refresh();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Restarts paging from page 1, with `isInit` so the empty message can be shown or hidden.
     */
    private void refresh() {
        page = 1;
        limit = pageSize;
        loadItems(page, true);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(R.layout.evvanex_list_item, null);
        // Filters are set before `refresh`, and `initItemList` creates the footer and adapter that
        // `loadItems` uses.
        tagFilter = prefs.getString("ITEM_FILTER", "");
        helper = new ScreenHelper(hostActivity);
        loadCountries();
        initItemList();
        refresh();

        return rootView;
    }

    // Handle items
    public void loadItems(final int page, final boolean isInit) {
        // Kept in the `params` field as well as sent. The footer loading row stays visible until
        // the callback hides it.
        params = buildParams(page);
        loading = true;
        footerLayout.setVisibility(View.VISIBLE);
        ItemApi itemApi = new ItemApi(hostActivity, params, "getItemList", new ItemApi.ApiCallback() {
            @Override
            public void serverCallback(JSONArray data) {
                handleItems(page, isInit, data);
                itemAdapter.notifyDataSetChanged();
                footerLayout.setVisibility(View.GONE);
            }
        });
        itemApi.exec();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The 302 and 301 results only act when the screen returns RESULT_OK with "is_refresh"
        // true.
        if (requestCode == 302) {
            if (resultCode == hostActivity.RESULT_OK && data.getBooleanExtra("is_refresh", false)) {
                String storageCheck = prefs.getString("ITEM_FILTER" , "");
                loadTagFilter();
                updateFilterTitle(storageCheck);
                refresh();
            }
        }
        else if (requestCode == 303) {
            if (resultCode == hostActivity.RESULT_OK) {
                int evvanexCount = data.getIntExtra("evvanex_count", 0);
                int favoriteCount = data.getIntExtra("favorite_count", 0);
                // Updates the counts in place at the stored `position` instead of reloading the
                // grid.
                itemAdapter.updateCounts(position, evvanexCount, favoriteCount);
            }
        }
        else if (requestCode == 301) {
            if (resultCode == hostActivity.RESULT_OK && data.getBooleanExtra("is_refresh", false)) {
                loadCountries();
                refresh();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // `lastItem` is the first-visible index at which the last item is on screen. E.g. with
        // total 21 and 8 visible it is 13, so reaching index 13 with `limit` 20 asks for page 2
        // and raises `limit` to 40. The next page then waits until the total reaches 40.
        int lastItem = totalItemCount - visibleItemCount;
        // The scroll-to-top button appears as soon as the first row is no longer at the top.
        if (firstVisibleItem > 0)
        {
            scrollUpButton.setVisibility(View.VISIBLE);
        }
        else scrollUpButton.setVisibility(View.GONE);

        if(firstVisibleItem >= lastItem && totalItemCount != 0 && loading == false && totalItemCount >= limit)
        {
            page += 1;
            limit += pageSize;
            loadItems(page, false);
        }
    }
}
