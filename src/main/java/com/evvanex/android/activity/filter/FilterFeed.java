/*
 * Lets the user pick one feed category from a paged, three-column tag grid and remembers the
 * choice under FEED_FILTER. initContent reads the saved id, then setupList wires paging and taps
 * and ends by calling reload for page one. Each reply from getFeedCategoryList is appended and the
 * saved id is marked again. A tap stores the tapped id and closes with is_refresh true; back
 * closes with no result.
 */
package com.evvanex.android.activity.filter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.loopj.android.http.RequestParams;
import com.evvanex.android.R;
import com.evvanex.android.activity.BaseActivity;
import com.evvanex.android.adapter.TagCategoryAdapter;
import com.evvanex.android.api.TagApi;
import com.evvanex.android.api.TagApi.ApiCallback;
import com.evvanex.android.lib.EndlessScrollListener;
import com.evvanex.android.lib.PreferenceStore;
import com.evvanex.android.lib.RecyclerItemClickListener;
import com.evvanex.android.model.TagInfo;
import com.evvanex.android.util.GridSpacingDecoration;
import com.evvanex.android.util.ScreenHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterFeed extends BaseActivity implements OnClickListener{

	private LinearLayout backButton;
	
	private RecyclerView tagList;
	
	private int page = 1;
	private boolean loading;
	private StaggeredGridLayoutManager layoutManager = null;	
	private TagCategoryAdapter adapter;
	private EndlessScrollListener scrollListener;
	
	private String savedFilter = "";
	
	private TextView selectedTag;

	private Intent intent;

	private ScreenHelper helper;

	/**
	 * Marks only tags whose id equals the given one and clears all others, so with "7" tag 7 is
	 * selected and every other tag unselected; a non-numeric id makes Integer.parseInt throw.
	 */
	private void selectTag(String id) {
		ArrayList<TagInfo> categories = adapter.getTags();
		for(int i = 0; i < categories.size(); i++) {
			if( categories.get(i).getTagId() == Integer.parseInt(id) )
				categories.get(i).setSelected(true);
			else
				categories.get(i).setSelected(false);
		}
		adapter.setTags(categories);
	}
	
	/**
	 * Adds each reply object as a "feed" tag; an entry that cannot be read as an object is logged
	 * and skipped while the rest are still added.
	 */
	private void appendFeeds(JSONArray obj, int page) {
		if( obj.length() > 0 ) {
			for(int i = 0; i < obj.length(); i++) {
				try {
					JSONObject item = obj.getJSONObject(i);
					adapter.addTag(item, "feed");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Only the first page jumps to the top, so later pages extend the list without moving
			// the user's position.
			if( page == 1)
				layoutManager.scrollToPosition(0);
			loading = false;
		} else {
			loading = true;
		}
	}
	
	private void loadPage(int page) {
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("limit", 20);
		params.put("type", "category");
        loading = true;
		new TagApi(FilterFeed.this.currentActivity, params, "getFeedCategoryList", new ApiCallback() {
			@Override
			public void serverCallback(JSONArray result) {
                appendFeeds(result, page);
				adapter.notifyDataSetChanged();
				// Applied after every page so tags that arrived in this page also get the saved
				// selection marked.
				if( savedFilter != "") 
					FilterFeed.this.selectTag(savedFilter);
			}
		}).exec();
	}
	
	/**
	 * setResult must precede finish so the caller receives RESULT_OK with is_refresh; the
	 * transition call then plays the slide-out.
	 */
	private void finishWithResult(boolean isModified) {
        Intent intent = new Intent();
        intent.putExtra("is_refresh", isModified);
        setResult(Activity.RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.hold, R.anim.trans_right_out);
	}
	
	private void setupList() {
        layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        // Staggered grid view
        tagList.setLayoutManager(layoutManager);
        
        adapter = new TagCategoryAdapter(FilterFeed.this.currentActivity, "all");
        tagList.addItemDecoration(new GridSpacingDecoration(3, helper.dpToPx(5), true));
        tagList.setAdapter(adapter);

        scrollListener = new EndlessScrollListener(layoutManager, loading, 1, 20) {
            @Override
            public void onLoadMore(int page) { 
            	loadPage(page);
            }
        };
        tagList.addOnScrollListener(scrollListener);
        tagList.addOnItemTouchListener(new RecyclerItemClickListener(FilterFeed.this.currentActivity, new RecyclerItemClickListener.ItemClickCallback() {
			@Override
			public void onItemClick(View view, int position) {
				// The id comes from the text of the tapped cell's tagId view, not from the
				// position.
				selectedTag = ((TextView)view.findViewById(R.id.tagId));
				String id = selectedTag.getText().toString();
				selectTag(id);
				prefs.putString("FEED_FILTER", id);
				finishWithResult(true);
			}
        }));
        // Runs last because reload calls scrollListener.reset, which needs the listener built
        // above.
        reload();
	}
	
	/**
	 * Page counter and scroll listener restart before the adapter is emptied and page one
	 * requested, so no earlier tags remain.
	 */
	private void reload() {
		page = 1;
		scrollListener.reset();
		adapter.clearTags();
		loadPage(1);		
	}
	
	@Override
	protected void initContent(Bundle savedInstanceState) {
		setContentView(R.layout.filter_feed);
		tracker.setScreenName("FilterFeed");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		helper = new ScreenHelper(appContext);
		intent = getIntent();
		prefs = new PreferenceStore(appContext);
		savedFilter = prefs.getString("FEED_FILTER", "");
		backButton = (LinearLayout) findViewById(R.id.feedBackBtn);
		tagList = (RecyclerView) findViewById(R.id.evvanexFeedTagList);
		backButton.setOnClickListener(this);
		setupList();
	}

	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    overridePendingTransition(R.anim.hold, R.anim.trans_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Finishes without setResult, so the caller gets the default cancelled result and no
		// refresh flag.
		case R.id.feedBackBtn:
			finish();
			overridePendingTransition(R.anim.hold, R.anim.trans_right_out);
			break;
		}
	}
}
