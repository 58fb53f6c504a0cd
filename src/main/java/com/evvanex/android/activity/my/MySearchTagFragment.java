/*
 * Lists the tags that match the keyword given in the fragment arguments under "searchData",
 * fetching pages from the server and appending them as the list is scrolled. Each request adds a
 * progress footer, and handleResult removes it when the result arrives. endReached is true while a
 * request runs and after an empty page, which stops onScroll from asking again. Tapping a tag
 * opens its item list.
 */
package com.evvanex.android.activity.my;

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

import com.google.android.gms.analytics.HitBuilders;
import com.loopj.android.http.RequestParams;
import com.evvanex.android.R;
import com.evvanex.android.activity.BaseFragment;
import com.evvanex.android.adapter.SearchTagAdapter;
import com.evvanex.android.api.TagApi;
import com.evvanex.android.model.SearchTagInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySearchTagFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	View rootView;

	public ListView tagListView;
	public SearchTagAdapter tagAdapter = null;
	private LinearLayout noneTagLayout;
	public ProgressBar progressBar;
	
	String keyword;
	
    View footerView;

	int page = 1;
	
	private boolean endReached;
	
    private RequestParams requestParams;
    
    /**
     * Sends the page and keyword with the same shop and item tag limits of 10.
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
     * Page 1 clears the adapter before adding rows, and only a refresh toggles the empty layout.
     * The footer is always removed afterwards, and page 1 scrolls back to the top.
     */
    private void handleResult(int page, boolean isRefresh, JSONArray response) {

        if (page == 1) {
                tagAdapter.clear();
        }

        int resCount = response.length();

        if (resCount > 0) { // 응답 성공

        	if(isRefresh) {
        		noneTagLayout.setVisibility(View.GONE);
            	tagListView.setVisibility(View.VISIBLE);
        	}
        	
            // A tag that fails to parse is logged and skipped, and the others are still added.
            for (int i = 0; i < resCount; i++) {
                    try {
                            JSONObject json = response.getJSONObject(i);
                            tagAdapter.addFromJson(json);
                    } catch (JSONException e) {
                            e.printStackTrace();
                    }
            }

            // Lets onScroll request the next page.
            endReached = false;

        } else { // 응답 실패시
        	
        	if(isRefresh) {
        		noneTagLayout.setVisibility(View.VISIBLE);
        		tagListView.setVisibility(View.GONE);
        	}
        	
            endReached = true;
        }
        
        
        tagListView.removeFooterView(footerView);
        tagAdapter.notifyDataSetChanged();
        
        if(page == 1) {
        	tagListView.setSelectionFromTop(0, 0);
        }
        

    }
	
    /**
	 * 리스트 풋터 셋팅
	 */
	private void initFooter() {
		// A new footer for each refresh, set before loadTags adds it to the list.
		footerView = hostActivity.getLayoutInflater().inflate(R.layout.progress_item, null);
		progressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);
		progressBar.setIndeterminate(true);
	}
	
	/*
	 * 페이지 새로고침
	 */
	private void refresh() {
		
		// Loading runs only for a non-empty keyword, and the keyword must not be null.
		if(!keyword.isEmpty()) {
		
			page = 1;
				
			// 프로그레스바 가져오기
			initFooter();
			
			loadTags(1, true);
			
		}
		
	}
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
        rootView = inflater.inflate(R.layout.my_search_tag_list, null);
        
        // Sends an analytics screen view each time the view is built.
        tracker.setScreenName("MySearchTagList");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		keyword = getArguments().getString("searchData");
	
        noneTagLayout = (LinearLayout) rootView.findViewById(R.id.noneTagLayout);
        
        tagListView = (ListView) rootView.findViewById(R.id.searchTagList);
        
        tagAdapter = new SearchTagAdapter(hostActivity);
	
        tagListView.setOnItemClickListener(this);
        tagListView.setOnScrollListener(this);
        
	    tagListView.setAdapter(tagAdapter);
	
	    refresh();
		
		return rootView;
		
	}

	/**
	 * endReached is set before the request so no overlapping page is asked for, and the footer
	 * shows progress until handleResult removes it.
	 */
	public void loadTags(final int page, final boolean isRefresh) {
        requestParams = buildParams(page);
        endReached = true;

        tagListView.addFooterView(footerView);
        
        TagApi tagApi = new TagApi(hostActivity, requestParams, "getSearchTag", new TagApi.ApiCallback() {
                @Override
                public void serverCallback(JSONArray response) {
                        handleResult(page, isRefresh, response);
                        tagAdapter.notifyDataSetChanged();
                }
        });
        tagApi.exec();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Adapter items are read as SearchTagInfo for the tag id and name.
		SearchTagInfo item = (SearchTagInfo) parent.getItemAtPosition(position);
		// The loading footer row carries no tag.
		if(item == null) return;

		// Opens the tag's item list with its id and name.
		Intent tagIntent = new Intent(hostActivity, MySearchTagItemList.class);
		tagIntent.putExtra("tagId", item.getTagId());
		tagIntent.putExtra("tagName", item.getTagName());
		startActivity(tagIntent);
		hostActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.hold);
	
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// True once the last row is visible in a non-empty list, and then the next page is loaded
		// unless paging is blocked.
		if ((firstVisibleItem >= totalItemCount - visibleItemCount)
				&& (totalItemCount != 0)) {

			if (endReached == false) {
				page++;
				loadTags(page, false);
			}
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}


	
}
