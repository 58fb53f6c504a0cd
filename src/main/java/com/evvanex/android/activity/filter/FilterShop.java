/*
 * Lets the user choose one shop category plus any of its child tags and saves them as a "|"-joined
 * id list under SHOP_FILTER. Categories fill the top grid from getShopCategoryList; tapping one
 * resets the selection to it and loads its children into a grid held in the footer. On start, the
 * saved string drives simulated taps: its first id picks the category, and once children arrive
 * every saved id is matched against them. Confirm writes selectedItems and closes with is_refresh;
 * back closes without saving.
 */
package com.evvanex.android.activity.filter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.loopj.android.http.RequestParams;
import com.evvanex.android.R;
import com.evvanex.android.activity.BaseActivity;
import com.evvanex.android.adapter.FooterTagAdapter;
import com.evvanex.android.adapter.ShopTagAdapter;
import com.evvanex.android.api.TagApi;
import com.evvanex.android.api.TagApi.ApiCallback;
import com.evvanex.android.lib.ExpandableHeightGridView;
import com.evvanex.android.lib.PreferenceStore;
import com.evvanex.android.model.TagInfo;
import com.evvanex.android.util.ScreenHelper;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterShop extends BaseActivity implements OnClickListener, OnScrollListener{

	private LinearLayout backButton, childrenTitle;
	private TextView confirmButton;
	private Intent intent;
	private ScreenHelper helper;
	private View footerView;
	private GridViewWithHeaderAndFooter gridView;
	
	private ShopTagAdapter categoryAdapter;
	private FooterTagAdapter childAdapter;	
	
	private ExpandableHeightGridView childGrid;
	
	private int page = 1;
	private boolean loading;
	/**
	 * Item count onScroll needs before asking for another page; it grows by 1000, matching the
	 * category page size.
	 */
	private int loadThreshold = 1000;
	/**
	 * Holds the chosen category first, then toggled children in tap order, which is the order
	 * saveAndFinish writes.
	 */
	private ArrayList<TagInfo> selectedItems = new ArrayList<TagInfo>();
	
	private String savedFilter = "";
	/**
	 * Counts child requests so a reply for an earlier category tap can be recognised and dropped.
	 */
	private int childRequest = 0;
	
	private void loadShopCategories(int page) {
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("limit", 1000);
		params.put("type", "category");
        loading = true;
		new TagApi(FilterShop.this.currentActivity, params, "getShopCategoryList", new ApiCallback() {
			@Override
			public void serverCallback(JSONArray result) {
                appendCategories(result, page);
				categoryAdapter.notifyDataSetChanged();
				// With no saved filter, a click on the first category is simulated so that its
				// children load. Later pages keep the category already chosen.
				if( page == 1 && !savedFilter.equals("") ) {
					selectSavedCategories();
				}
				else if( page == 1 && categoryAdapter.getCount() > 0 ) {
					gridView.performItemClick(gridView.getChildAt(0), 0, gridView.getItemIdAtPosition(0));
			    }
			}
		}).exec();
	}
	
	private void loadChildCategories(String group) {
		RequestParams params = new RequestParams();
		params.put("limit", 1000);
		params.put("type", group);
		params.put("country_code", helper.getLanguageCode(prefs));
        loading = true;
		// Tapping A then B sets childRequest to 1 then 2, so if A's reply arrives last its value 1
		// no longer matches and it is ignored.
		final int request = ++childRequest;
		new TagApi(FilterShop.this.currentActivity, params, "getShopCategoryList", new ApiCallback() {
			@Override
			public void serverCallback(JSONArray result) {
				// Only the reply for the category picked last fills the children.
				if( request != childRequest ) return;
				appendChildItems(result);
				childAdapter.notifyDataSetChanged();
				categoryAdapter.notifyDataSetChanged();
				if( !savedFilter.equals("") ) {
					selectSavedChildren();
					// Cleared after one use so later category taps load children without replaying
					// the saved selection.
					savedFilter = "";
				}
			}
		}).exec();
	}	

	/**
	 * The title shows only for a non-empty reply; an empty one hides it and leaves loading true,
	 * which also keeps onScroll from paging categories.
	 */
	private void appendChildItems(JSONArray obj) {
		if( obj.length() > 0 ) {
			childrenTitle.setVisibility(View.VISIBLE);
			for(int i = 0; i < obj.length(); i++) {
				try {
					JSONObject item = obj.getJSONObject(i);
					childAdapter.addTag(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			loading = false;
		} else {
			childrenTitle.setVisibility(View.GONE);
			loading = true;
		}			
	}
	
	/**
	 * An empty page keeps loading true, which stops onScroll from requesting more pages.
	 */
	private void appendCategories(JSONArray obj, int page) {
		if( obj.length() > 0 ) {
			for(int i = 0; i < obj.length(); i++) {
				try {
					JSONObject item = obj.getJSONObject(i);
					categoryAdapter.addTag(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			loading = false;
		} else {
			loading = true;
		}
	}	
	
	/**
	 * Must run before setupGrid, which attaches footerView and whose category click handler uses
	 * childAdapter.
	 */
	private void setupChildGrid() {
		footerView = getLayoutInflater().inflate(R.layout.filter_shop_tag_footer, null);
		childrenTitle = (LinearLayout)footerView.findViewById(R.id.filterChildrenTitle);
		childGrid = (ExpandableHeightGridView)footerView.findViewById(R.id.evvanexShopTagChildrenList);
		childGrid.setExpanded(true);
        childAdapter = new FooterTagAdapter(appContext);
        childGrid.setAdapter(childAdapter);
        childGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	TagInfo item = (TagInfo) parent.getItemAtPosition(position);
                // Each tap flips the child and keeps selectedItems in step by adding or removing
                // it; setTag then redraws that cell.
                if(item.isSelected()) {
                    item.setSelected(false);
                    selectedItems.remove(item);
                }
                else {
                    item.setSelected(true);
                    selectedItems.add(item);
                }
                childAdapter.setTag(item, position);
            }
        });
	}	
	
	/**
	 * Joins ids in selectedItems order with "|": category 3 with children 12 and 40 gives
	 * "3|12|40". An empty selection saves "", so the next visit falls back to the first category.
	 */
	private void saveAndFinish() {
    	String selectedCategories = "";
    	int i = 0;
    	for(TagInfo category : selectedItems) {	    		
    		if( i != 0 ) selectedCategories += "|";
    		selectedCategories += category.getTagId();
    		i++;
    	}
    	prefs.putString("SHOP_FILTER", selectedCategories);
    	
        Intent intent = new Intent();
        intent.putExtra("is_refresh", true);
        setResult(Activity.RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.hold, R.anim.trans_right_out);		
	}
	
	private void setupGrid() {
        categoryAdapter = new ShopTagAdapter(currentActivity);
		// Footer and listeners are attached before resetPaging starts the first load, so the reply
		// lands in a fully wired grid.
		gridView.addFooterView(footerView);
        gridView.setOnScrollListener(this);
		gridView.setOnItemClickListener(categoryClickListener);
        gridView.setAdapter(categoryAdapter);
		resetPaging();
	}
	
	private void resetPaging() {
		page = 1;
		categoryAdapter.clearTags();
		loadShopCategories(1);		
	}
	
	private OnItemClickListener categoryClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Every category is unselected and then the tapped one selected, keeping exactly one
            // category marked.
            ArrayList<TagInfo> tempTags = new ArrayList<TagInfo>();
            for (int i = 0; i < categoryAdapter.getCount(); i++) {
            	TagInfo item = (TagInfo) parent.getItemAtPosition(i);
            	item.setSelected(false);
            	tempTags.add(item);
            }
            TagInfo item = tempTags.get(position);
            item.setSelected(true);
            tempTags.set(position, item);

            // A fresh list drops children picked under the previous category, and puts this
            // category's id first in the saved string.
            selectedItems = new ArrayList<TagInfo>();
            selectedItems.add(item);
            
            categoryAdapter.setTags(tempTags);
            childAdapter.clearTags();
            // "All" asks for the children of all three named groups at once; any other category
            // asks by its own name.
            String type = (item.getName().equals("All")) ? "Cloth|Accessory|Beauty" : item.getName();
            loadChildCategories(type);
		}
	};	
	
	private void selectSavedCategories() {
		// The bar sits in a character class because a bare "|" is regex alternation and would
		// split between every character.
		String[] savedIds = savedFilter.split("[|]");        	
    	ArrayList<TagInfo> tempTags = categoryAdapter.getTags();
    	for(int i = 0; i < tempTags.size(); i++) {
    		// Only the first saved id is used here, the category id that saveAndFinish writes
    		// first.
    		if( tempTags.get(i).getTagId() == Integer.parseInt(savedIds[0]) )
        		gridView.performItemClick(gridView.getChildAt(i), i, gridView.getItemIdAtPosition(i));
    	}        		
	}
	
	private void selectSavedChildren() {
		// Every saved id, the category's included, is compared with each child and each match
		// simulates one tap; since a tap toggles, a child matched twice ends up unselected.
		String[] savedIds = savedFilter.split("[|]");        	
    	ArrayList<TagInfo> tempTags = childAdapter.getTags();
    	for(int i = 0; i < tempTags.size(); i++) {
        	for(String id : savedIds) {
        		if( tempTags.get(i).getTagId() == Integer.parseInt(id) ) 
        			childGrid.performItemClick(childGrid.getChildAt(i), i, childGrid.getItemIdAtPosition(i));
        	}
    	}    			
	}
	
	@Override
	protected void initContent(Bundle savedInstanceState) {
		setContentView(R.layout.filter_shop);
		tracker.setScreenName("FilterShop");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		helper = new ScreenHelper(appContext);
		prefs = new PreferenceStore(appContext);
		savedFilter = prefs.getString("SHOP_FILTER", "");
		intent = getIntent();
		backButton = (LinearLayout) findViewById(R.id.shopBackBtn);
		confirmButton = (TextView) findViewById(R.id.setFilterBtn);
		gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.evvanexShopTagList);
		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		setupChildGrid();
		setupGrid();
	}

	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    overridePendingTransition(R.anim.hold, R.anim.trans_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shopBackBtn:
			finish();
			overridePendingTransition(R.anim.hold, R.anim.trans_right_out);
			break;
		case R.id.setFilterBtn:
			saveAndFinish();
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Pages when the last rows are visible, nothing is loading and the list holds at least
        // loadThreshold items: a first page of 1000 requests page 2 and raises the threshold to
        // 2000, while a first page of 300 never pages.
        if ((firstVisibleItem >= (totalItemCount - visibleItemCount)) && (totalItemCount != 0) && !loading && totalItemCount >= loadThreshold) {
            page++;
            loadThreshold += 1000;
            loadShopCategories(page);
        }
	}	
}
