/*
 * Lists the items linked to one tag in a GridView and pages through them with ItemApi's
 * getJoinItemList. initContent reads the tag id, sets the title and loads page 1, and after that
 * onScroll asks for each following page through loadItems once the end of the grid is visible. The
 * fields page, limit and loading are shared between onScroll and the response callback. page
 * counts the pages requested, limit is the row count the grid must reach before the next request,
 * and loading blocks a second request while one is still pending.
 */
package com.evvanex.android.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.loopj.android.http.RequestParams;
import com.evvanex.android.R;
import com.evvanex.android.activity.BaseActivity;
import com.evvanex.android.adapter.ItemAdapter;
import com.evvanex.android.api.ItemApi;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Items carrying one tag (extras "tagId", "tagName") in the item grid. A tapped item opens its
 * shop page as in the item list. Pages of 20 load as the grid nears its end.
 */
public class MySearchTagItemList extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    private GridView itemList;
    private ItemAdapter itemAdapter;
    private int tagId;
    /**
     * Set before every request; the callback clears it only when the response holds rows.
     */
    private boolean loading;
    private final int pageSize = 20;
    /**
     * page and limit move together: once page 2 has been requested, limit is 40, so page 3 waits
     * until the grid holds 40 rows.
     */
    private int page = 1;
    private int limit = pageSize;

    /**
     * The page comes from the argument, not from the field, so the caller decides which page is
     * fetched.
     */
    private RequestParams buildParams(int page) {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("limit", pageSize);
        params.put("filter_tag_id", tagId);
        return params;
    }

    /**
     * Page 1 replaces the grid. An empty page leaves loading true, which stops paging.
     */
    public void loadItems(final int page) {
        loading = true;
        new ItemApi(this, buildParams(page), "getJoinItemList", new ItemApi.ApiCallback() {
            @Override
            public void serverCallback(JSONArray data) {
                // Only page 1 replaces the grid; any later page is appended to it.
                if (page == 1) itemAdapter.clear();
                for (int i = 0; i < data.length(); i++) {
                    try {
                        itemAdapter.addItem(data.getJSONObject(i), "evvanex");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                loading = data.length() == 0;
                itemAdapter.notifyDataSetChanged();
            }
        }).exec();
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.my_search_tag_item_list);

        tracker.setScreenName("MySearchTagItemList");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        tagId = getIntent().getIntExtra("tagId", 0);
        ((TextView) findViewById(R.id.tagItemTitle)).setText("#" + getIntent().getStringExtra("tagName"));
        findViewById(R.id.tagItemBackBtn).setOnClickListener(this);

        itemList = (GridView) findViewById(R.id.tagItemList);
        itemAdapter = new ItemAdapter(this);
        itemList.setAdapter(itemAdapter);
        // The activity is its own scroll listener, and onScroll below drives the paging.
        itemList.setOnScrollListener(this);
        loadItems(page);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.hold, R.anim.trans_right_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tagItemBackBtn:
                finish();
                overridePendingTransition(R.anim.hold, R.anim.trans_right_out);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // As in the item list: the next page waits until the grid holds limit rows.
        if (firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount != 0 && !loading && totalItemCount >= limit) {
            // Example: 20 rows, limit 20, the end in view and nothing loading gives page 2 and
            // limit 40, and no further request follows until the grid holds 40 rows.
            page += 1;
            limit += pageSize;
            loadItems(page);
        }
    }
}
