/*
 * Runs the search screen: a text box, a list of recent queries and a tabbed pager of results.
 * Submitting a non-empty query, from the keyboard's search key or by tapping a history row, hides
 * the history, records the query in preferences via saveTag, and passes it to SearchPagerAdapter.
 * History is stored in preferences as a count plus indexed value and time keys, oldest at index 0,
 * and loadHistory lists it newest first. initContent wires the views in a fixed order because
 * setupHistory needs searchText and submitSearch needs pagerAdapter.
 */
package com.evvanex.android.activity.search;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.analytics.HitBuilders;
import com.evvanex.android.R;
import com.evvanex.android.activity.BaseActivity;
import com.evvanex.android.adapter.SearchKeywordAdapter;
import com.evvanex.android.adapter.SearchPagerAdapter;
import com.evvanex.android.lib.PreferenceStore;
import com.evvanex.android.model.KeywordInfo;
import com.evvanex.android.model.HistoryInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Search extends BaseActivity implements View.OnClickListener{
	private LinearLayout backButton;
	private LinearLayout tabContainer;
	private LinearLayout newlyLayout;
	private LinearLayout resultLayout;
	private EditText searchText;
	private ListView newlyList;
	private ImageView resetButton;
	
	private SearchKeywordAdapter historyAdapter = null;
	
	private InputMethodManager inputMethodManager;
	
	/**
	 * Holds the stored history count; saveTag and loadHistory both reread it from preferences.
	 */
	private int tagCount;
	// -- 검색 결과 초기화
	boolean resetPending = false;
	
	private ViewPager pager;
	private PagerSlidingTabStrip tabStrip;
	private SearchPagerAdapter pagerAdapter;

    /**
     * The tab coloured as selected when the pager is first set up; page changes do not update it.
     */
    private int selectedTab = 0;
    
    /**
     * Working list for saveTag. It is replaced with an empty list at the end of each call, so
     * entries from one save are not carried into the next.
     */
    private ArrayList<HistoryInfo> tags = new ArrayList<HistoryInfo>();

	private void saveTag(String title) {
		// 데이터 추출.
		tagCount = prefs.getInt("SEARCH_TAG_SIZE", 0);
		
		for (int i = 0; i < tagCount; i++) {
			HistoryInfo tag = new HistoryInfo();
			String value = prefs.getString("SEARCH_TAG_VALUE_" + i, null);
			String time = prefs.getString("SEARCH_TAG_TIME_" + i, null);
			
			tag.setValue(value);
			tag.setTime(time);
			
			// A stored entry equal to the new query is dropped so it can be re-added at the end
			// with a fresh time; for example, stored [a, b, c] with query b becomes [a, c, b].
			if (!tag.getValue().equals(title)) tags.add(tag);
		}
		
		// 신규 데이터 삽입.
	    HistoryInfo tag = new HistoryInfo();
		// Only month and day are kept, as a two-digit month, a dot and a two-digit day.
		SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
		Date now = new Date(System.currentTimeMillis());  
		String time = sdf.format(now);  
        
        tag.setValue(title);
        tag.setTime(time);
        
		tags.add(tag);
		
		// 50개 까지 저장될 수 있도록 조치
        if (tags.size() > 50) {
        	tags.remove(0);
        }

        // Keys 0 to size minus one are rewritten. The size either grows by one or stays the same,
        // so no stale indexed key is left past the new size.
        prefs.remove("SEARCH_TAG_SIZE");
        prefs.putInt("SEARCH_TAG_SIZE", tags.size());

		for (int i = 0; i < tags.size(); i++) {
			prefs.remove("SEARCH_TAG_VALUE_" + i);
			prefs.remove("SEARCH_TAG_TIME_" + i);
	        
	        prefs.putString("SEARCH_TAG_VALUE_" + i, tags.get(i).getValue());
	        prefs.putString("SEARCH_TAG_TIME_" + i, tags.get(i).getTime());
		}
	    
	    tags = new ArrayList<HistoryInfo>();
	    // The history list is emptied and refilled from preferences so it shows the new order at
	    // once.
	    historyAdapter.clear();
	    loadHistory();
	    historyAdapter.notifyDataSetChanged();
	}
	
	private void setupPager(){
		pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager(), currentActivity);
		
		pager.setAdapter(pagerAdapter);
		pager.setId(R.id.searchPager);
		// Keeps two pages on each side of the current page alive.
		pager.setOffscreenPageLimit(2);
		
		tabStrip.setUnderlineHeight(0);
		tabStrip.setIndicatorColor(Color.parseColor("#ff6080"));
		tabStrip.setIndicatorHeight(4);
		tabStrip.setDividerColor(Color.WHITE);
		tabStrip.setShouldExpand(true);
		tabStrip.setViewPager(pager);
		
		// Assumes the strip's first child is the LinearLayout of tab views and that each tab is a
		// TextView; both colouring loops cast on that basis.
		tabContainer = (LinearLayout) tabStrip.getChildAt(0); 
		
		// -- Tab text color
		for(int i=0; i < tabContainer.getChildCount(); i++){
			TextView tab = (TextView) tabContainer.getChildAt(i);
			if(i == selectedTab){
				tab.setTextColor(Color.parseColor("#54585a"));
			}else{
				tab.setTextColor(Color.parseColor("#b9b9b9"));
			}
		}
		
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
	
			@Override
			public void onPageSelected(int position) {
				// -- Tab color
				for(int i=0; i < tabContainer.getChildCount(); i++){
					TextView tab = (TextView) tabContainer.getChildAt(i);
					if(i == position){
						tab.setTextColor(Color.parseColor("#54585a"));
					}else{
						tab.setTextColor(Color.parseColor("#b9b9b9"));
					}
				}
			}
		});	
	}
	
	private void setupSearchText(){
		searchText = (EditText) findViewById(R.id.searchText);
		searchText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus closes the soft keyboard.
				if(!hasFocus){
					hideKeyboard();
				}
			}
			
		});
		
		// -- 키보드 검색버튼    
		searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener(){      
			@Override      
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {                
				// Returning true consumes the search key so the default editor action does not
				// run; other actions fall through.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					// -- 검색요청
					submitSearch();
					return true;              
				}                
				return false;            
			}        
		});
	}
	
	// ## 검색 요청
	private void submitSearch(){
		String query = searchText.getText().toString().trim();
        // Empty or whitespace-only input does nothing and leaves the history view shown.
        if(!query.equals("")){
        	// -- 검색 중일 때 삭제 버튼 활성화
        	resetButton.setVisibility(View.VISIBLE);
        	
            newlyLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            hideKeyboard();
            
            // -- 태그 데이터 저장
            saveTag(query);
            
            // -- 검색 진행
            pagerAdapter.setSearchData(query);
        }
	}
	 
    private void hideKeyboard(){
        // Flag 0 hides the keyboard however it was opened.
        inputMethodManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    }
	
	private void setupHistory(){
		// Takes searchText, so setupSearchText must have run first.
		historyAdapter = new SearchKeywordAdapter(currentActivity, searchText);
    	
    	// -- 검색 기록
    	newlyList.setAdapter(historyAdapter);
    	newlyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override  
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	KeywordInfo keyword = (KeywordInfo) parent.getItemAtPosition(position);
		    	searchText.setText(keyword.getKeyword());
		    	// Moves the cursor to the end of the inserted keyword; submitSearch then runs as
		    	// if the user had typed it and pressed search.
		    	int pos = searchText.getText().length();
		    	Selection.setSelection(searchText.getText(), pos);
		    	submitSearch();
	       }});
    							
    	loadHistory();
	}

	private void loadHistory() {
		tagCount = prefs.getInt("SEARCH_TAG_SIZE", 0);

	    if (tagCount != 0) {
	    	// Walks from the highest index down, so the most recent query appears first; a stored
	    	// count of 0 adds nothing.
	    	for (int i = tagCount -1; 0 <= i; i--) {
				String value = prefs.getString("SEARCH_TAG_VALUE_" + i, null);
				String time  = prefs.getString("SEARCH_TAG_TIME_" + i, null);
		        
				historyAdapter.addKeyword(value, time);
			}
	    }
	}
	
    @Override
	protected void initContent(Bundle savedInstanceState) {
		setContentView(R.layout.search);
		
		tracker.setScreenName("Search");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		// prefs is assigned here, before setupHistory reads the history from it.
		prefs = new PreferenceStore(currentActivity);
		
		backButton = (LinearLayout) findViewById(R.id.searchBackBtn);
		pager = (ViewPager) findViewById(R.id.searchPager);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.searchTabs);
	    
        inputMethodManager = (InputMethodManager)currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		newlyLayout = (LinearLayout) findViewById(R.id.searchNewlyLayout);
		resultLayout = (LinearLayout) findViewById(R.id.searchResultLayout);
		newlyList = (ListView) findViewById(R.id.searchNewlyList);
		resetButton = (ImageView) findViewById(R.id.textResetBtn);
		resetButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		// The order matters: setupPager creates the pagerAdapter that submitSearch uses, and
		// setupSearchText sets searchText before setupHistory hands it to the adapter.
		this.setupPager();
		
		this.setupSearchText();
		
		this.setupHistory();
    }
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// Applies the same exit animation as the back button in onClick.
		overridePendingTransition(R.anim.hold, R.anim.trans_right_out);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.textResetBtn:	// Reset search text
			// Returns to the history view with an empty box; the result pages are hidden, not
			// cleared, here.
			resetPending = true;
			resetButton.setVisibility(View.GONE);
			newlyLayout.setVisibility(View.VISIBLE);
			resultLayout.setVisibility(View.GONE);
			searchText.setText("");
			hideKeyboard();
			break;
		case R.id.searchBackBtn: 	// Back button
			finish();
			overridePendingTransition(R.anim.hold, R.anim.trans_right_out);
			break;
		}
	}
}
