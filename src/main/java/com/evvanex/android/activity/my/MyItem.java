/*
 * Shows the saved items of one folder and keeps that list in step with the server and the detail
 * screen. initContent reads the folder id, wires the grid, the scroll listener and the tap
 * listener, then asks for page 1. loadItems is the only path that fills the adapter, and a page-1
 * response clears it first. A tap goes to openItemInfo, and the detail's result comes back to
 * onActivityResult under request code 202, which either removes one row by its stored position or
 * refreshes the whole list. The settings button opens FolderItemDialog, which may close this
 * screen.
 */
package com.evvanex.android.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.loopj.android.http.RequestParams;
import com.evvanex.android.R;
import com.evvanex.android.activity.BaseActivity;
import com.evvanex.android.activity.evvanex.EvvanexListItemInfo;
import com.evvanex.android.activity.folder.FolderItemDialog;
import com.evvanex.android.adapter.ItemRecyclerAdapter;
import com.evvanex.android.api.FolderApi;
import com.evvanex.android.lib.EndlessScrollListener;
import com.evvanex.android.lib.RecyclerItemClickListener;
import com.evvanex.android.model.ProductInfo;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One folder (extras "folderId", "folderName") with its items in a two-column grid. The menu
 * renames or deletes the folder; a tapped item opens its detail as type "my". MyFolderFragment
 * reloads its folders on resume, so no result is returned.
 */
public class MyItem extends BaseActivity implements View.OnClickListener {

    /**
     * Server id of the shown folder, sent as magazine_id with every page request; it is 0 when the
     * extra is missing.
     */
    private int folderId;
    /**
     * Also handed to FolderItemDialog, both as the current name and as the view a rename writes
     * into.
     */
    private TextView titleText;
    private RecyclerView itemList;
    private ItemRecyclerAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Drives paging for the grid; refresh() resets it before page 1 is fetched again, so page
     * numbers start over.
     */
    private EndlessScrollListener endlessScroll;
    private FolderItemDialog folderDialog;
    /**
     * The same value is given to EndlessScrollListener, which compares the item count with
     * multiples of it to decide whether more pages can exist.
     */
    private final int pageSize = 20;

    /**
     * Example: page 3 gives page=3, limit=20 and magazine_id set to this folder's id.
     */
    private RequestParams buildParams(int page) {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("limit", pageSize);
        params.put("magazine_id", folderId);
        return params;
    }

    /**
     * Page 1 replaces the list, later pages append to it.
     */
    private void loadItems(final int page) {
        // FolderApi runs the request on exec(); the callback gets the response as a JSON array of
        // item objects.
        new FolderApi(this, buildParams(page), "getFolderItemList", new FolderApi.ApiCallback() {
            @Override
            public void serverCallback(JSONArray response) {
                // Clearing inside the callback keeps the old rows on screen until the new page 1
                // has arrived.
                if (page == 1) adapter.clear();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        // A row that cannot be read as a JSON object is logged and skipped, and
                        // the rest of the page still loads.
                        adapter.addItem(response.getJSONObject(i), "my");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // One notify after the whole page, so the grid redraws once per response rather
                // than once per row.
                adapter.notifyDataSetChanged();
            }
        }).exec();
    }

    /**
     * Resetting before loading makes the listener treat page 1 as current again, so its next
     * onLoadMore asks for page 2 and not for a later page.
     */
    private void refresh() {
        endlessScroll.reset();
        loadItems(1);
    }

    private void openItemInfo(int position) {
        ProductInfo item = adapter.getItem(position);
        // Comes back as item_list_position, so the row can be found on return.
        item.setClickPosition(position);
        Intent intent = new Intent(this, EvvanexListItemInfo.class);
        intent.putExtra("itemData", item);
        intent.putExtra("type", "my");
        // The request code 202 is what onActivityResult matches to handle the detail's answer.
        startActivityForResult(intent, 202);
        overridePendingTransition(R.anim.trans_left_in, R.anim.hold);
    }

    private void showFolderDialog() {
        // A delete (true) closes the folder; a rename (false) has already set the title.
        folderDialog = new FolderItemDialog(this, folderId, titleText.getText().toString(), titleText, new FolderItemDialog.ItemActionCallback() {
            @Override
            public void onResult(boolean deleted) {
                if (deleted) {
                    finish();
                    overridePendingTransition(R.anim.hold, R.anim.trans_right_out);
                }
            }
        });
        folderDialog.show();
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.my_item);

        tracker.setScreenName("MyItem");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        folderId = getIntent().getIntExtra("folderId", 0);
        titleText = (TextView) findViewById(R.id.myItemTitle);
        titleText.setText(getIntent().getStringExtra("folderName"));
        findViewById(R.id.myItemBackBtn).setOnClickListener(this);
        findViewById(R.id.myItemSetBtn).setOnClickListener(this);

        itemList = (RecyclerView) findViewById(R.id.myItemList);
        // The same manager goes to EndlessScrollListener, which reads the last visible position of
        // each of the two columns from it.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        itemList.setLayoutManager(layoutManager);
        adapter = new ItemRecyclerAdapter(this);
        itemList.setAdapter(adapter);
        // Not loading at the start and counting from page 1: once 20 rows are in and the end is
        // near, the first onLoadMore asks for page 2.
        endlessScroll = new EndlessScrollListener(layoutManager, false, 1, pageSize) {
            @Override
            public void onLoadMore(int page) {
                loadItems(page);
            }
        };
        itemList.addOnScrollListener(endlessScroll);
        // Taps are caught by touch interception on the RecyclerView itself, not by listeners on
        // each row.
        itemList.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                openItemInfo(position);
            }
        }));
        // The first page is fetched here directly; the scroll listener only asks for pages after
        // it.
        loadItems(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 202 is the item detail. An unliked item leaves the folder; a liked one may have been
        // moved to another folder, so the list reloads.
        if (requestCode == 202 && resultCode == RESULT_OK) {
            // The row is removed at the index saved in openItemInfo, so that index has to still
            // match the adapter when the detail returns.
            if (data.getStringExtra("item_favorite").equals("F"))
                adapter.removeItem(data.getIntExtra("item_list_position", 0));
            else refresh();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same slide-out animation as the back button and the folder delete.
        overridePendingTransition(R.anim.hold, R.anim.trans_right_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myItemBackBtn:
                finish();
                overridePendingTransition(R.anim.hold, R.anim.trans_right_out);
                break;
            case R.id.myItemSetBtn:
                showFolderDialog();
                break;
        }
    }
}
