/*
 * A search screen with a text box, a list of recent keywords and a tabbed pager of results. A
 * keyword sent from the keyboard's search action, or by tapping a recent keyword, hides the
 * keyboard, swaps the recent list for the results, saves the keyword to history and passes it to
 * the pager adapter. History is stored in preferences as a size key plus numbered value and time
 * keys, oldest at index 0, and is shown newest first. The reset button clears the text and brings
 * the recent list back. Views and adapters sit in static fields that createView fills in, so it
 * must run before the other methods use them.
 */
package com.evvanex.android.activity.my;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.evvanex.android.GlobalApplication;
import com.evvanex.android.R;
import com.evvanex.android.activity.BaseFragment;
import com.evvanex.android.adapter.SearchKeywordAdapter;
import com.evvanex.android.adapter.SearchPagerAdapter;
import com.evvanex.android.lib.PreferenceStore;
import com.evvanex.android.model.KeywordInfo;
import com.evvanex.android.model.HistoryInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MySearchFragment extends BaseFragment implements View.OnClickListener {

	private static SearchKeywordAdapter historyAdapter = null;

	private static LinearLayout searchResultLayout;
	private static LinearLayout searchNewlyLayout;
	private static EditText searchText;
	private static ViewPager searchPager;
	private static PagerSlidingTabStrip searchTabs;
	private static SearchPagerAdapter searchPagerAdapter;
	private View rootView;

	private static ListView searchNewlyList;

	private int tagCount;
	private ArrayList<HistoryInfo> searchHistory = new ArrayList<HistoryInfo>();

	private static InputMethodManager inputMethodManager;
	
	private static LinearLayout tabContainer;
	
	private static ImageView textResetButton;

	boolean resetFlag = false;

	private int selectedTab = 0;

	/**
	 * Rewrites the stored history with keyword as its newest entry. Stored entries are read in
	 * order into searchHistory, leaving out any equal to keyword so it appears only once. The
	 * keyword is then added at the end with the current date in MM.dd form.
	 */
	private void saveSearchHistory(String keyword) {

		tagCount = prefs.getInt("SEARCH_TAG_SIZE", 0);

		// 기존에 정보 채우기
		for (int i = 0; i < tagCount; i++) {

			HistoryInfo history = new HistoryInfo();

			history.setValue(prefs.getString("SEARCH_TAG_VALUE_" + i, null));
			history.setTime(prefs.getString("SEARCH_TAG_TIME_" + i, null));

			// 기존 데이터 제거
			if (!(history.getValue().equals(keyword))) {
				searchHistory.add(history);
			}

		}

		// 현재 입력정보 입력
		HistoryInfo history = new HistoryInfo();
		SimpleDateFormat format = new SimpleDateFormat("MM.dd");

		// 시스템 시간 가져오기
		String currentTime = format.format(new Date(System.currentTimeMillis()));

		history.setValue(keyword);
		history.setTime(currentTime);

		searchHistory.add(history);

		// 사이즈가 지정한 사이즈(50)를 넘으면, 첫번째 데이터 삭제
		if (searchHistory.size() > 50) {
			searchHistory.remove(0);
		}

		// 현재 값 삭제
		prefs.remove("SEARCH_TAG_SIZE");
		// 변경 데이타 입력 // 새로운 배열의 사이즈 넣기(태그수)
		prefs.putInt("SEARCH_TAG_SIZE", searchHistory.size());

		// Each index is removed and then written again, so keys 0 to size-1 match searchHistory in
		// order.
		for (int i = 0; i < searchHistory.size(); i++) {
			// 현재 값 삭제
			prefs.remove("SEARCH_TAG_VALUE_" + i);
			prefs.remove("SEARCH_TAG_TIME_" + i);
			// 변경 데이타 입력
			prefs.putString("SEARCH_TAG_VALUE_" + i, searchHistory.get(i).getValue());
			prefs.putString("SEARCH_TAG_TIME_" + i, searchHistory.get(i).getTime());
		}

		// 저장 완료시 초기화
		searchHistory = new ArrayList<HistoryInfo>();
		historyAdapter.clear();
		loadHistory();
		historyAdapter.notifyDataSetChanged();

	}

	/**
	 * Sets up the result pager and its tabs. An offscreen limit of 2 keeps the neighbouring pages
	 * alive. The tab strip's first child is read as the row of tab TextViews. Each tab is coloured
	 * dark when selected and grey otherwise, first from selectedTab and again on every page
	 * change.
	 */
	private void initPager() {
		
		searchPagerAdapter = new SearchPagerAdapter(getChildFragmentManager(), GlobalApplication.getInstance());
		searchPager.setAdapter(searchPagerAdapter);
		searchPager.setId(R.id.searchPager);
		searchPager.setOffscreenPageLimit(2);
		
		searchTabs.setUnderlineHeight(0);
		searchTabs.setIndicatorColor(Color.parseColor("#ff6080"));
		searchTabs.setIndicatorHeight(4);
		searchTabs.setDividerColor(Color.WHITE);
		searchTabs.setShouldExpand(true);
		searchTabs.setViewPager(searchPager);
		
		tabContainer = (LinearLayout)searchTabs.getChildAt(0);
		
		for(int i=0; i < tabContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabContainer.getChildAt(i);
			
			if(i == selectedTab) {
				tab.setTextColor(Color.parseColor("#54585a"));
			} else {
				tab.setTextColor(Color.parseColor("#b9b9b9"));
			}
		}
		
		searchTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int page) {
				
				for(int i=0; i < tabContainer.getChildCount(); i++) {
					TextView tab = (TextView) tabContainer.getChildAt(i);
					
					if(i == page) {
						tab.setTextColor(Color.parseColor("#54585a"));
					} else {
						tab.setTextColor(Color.parseColor("#b9b9b9"));
					}
				}
			}
		});
		
	}

	/*
	 * 검색 키워드
	 */
	private void initSearchText() {

		searchText = (EditText) rootView.findViewById(R.id.searchText);
		// Losing focus hides the keyboard.
		searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard();

				}

			}

		});

		searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		// The keyboard's search action runs doSearch and reports the event as handled, and other
		// actions are left to default handling.
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					doSearch();

					handled = true;
				}
				return handled;
			}
		});

	}

	/**
	 * Input that is blank after trimming does nothing. Otherwise the reset button appears and the
	 * results replace the recent list.
	 */
	private void doSearch() {
		String searchData = searchText.getText().toString().trim();

		if (!searchData.equals("")) {

			// 검색 데이터 넘기기
			textResetButton.setVisibility(View.VISIBLE);

			searchNewlyLayout.setVisibility(View.GONE);
			searchResultLayout.setVisibility(View.VISIBLE);

			// 키보드 내리기
			hideKeyboard();

			// 태그 이름 저장
			saveSearchHistory(searchData);

			searchPagerAdapter.setSearchData(searchData);
			
		}
	}

	private void hideKeyboard() {
		inputMethodManager.hideSoftInputFromWindow(searchText.getWindowToken(),
				0);
	}

	/*
	 * 최근검색 검색어
	 */
	private void initHistory() {
		// Tapping a recent keyword copies it into the text box, moves the cursor to its end and
		// searches at once, which also moves it to the newest slot in history.
		historyAdapter = new SearchKeywordAdapter(hostActivity, searchText);

		searchNewlyList.setAdapter(historyAdapter);

		searchNewlyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				KeywordInfo keyword = (KeywordInfo) parent
						.getItemAtPosition(position);
				searchText.setText(keyword.getKeyword());
				int pos = searchText.getText().length();
				Selection.setSelection(searchText.getText(), pos);
				doSearch();
			}

		});

		loadHistory();

	}

	// 태그 정보 불러오기, 최근 50개만 불러오기
	private void loadHistory() {

		// Adds entries from the last index down to 0 so the most recent search comes first, and a
		// stored size of 0 adds nothing.
		tagCount = prefs.getInt("SEARCH_TAG_SIZE", 0);
		if (tagCount != 0) {
			// 최근 검색 태그 정보 불러오기, 최근꺼 부터 앞에 뜨게 하기
			for (int i = tagCount - 1; i >= 0; i--) {

				historyAdapter.addKeyword(
						prefs.getString("SEARCH_TAG_VALUE_" + i, null),
						prefs.getString("SEARCH_TAG_TIME_" + i, null));
			}
		}
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.my_search, null);

		// Preferences are opened here, before initHistory reads them.
		prefs = new PreferenceStore(hostActivity);

		searchPager = (ViewPager) rootView.findViewById(R.id.searchPager);
		searchTabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.searchTabs);

		inputMethodManager = (InputMethodManager) hostActivity.getSystemService(
				hostActivity.INPUT_METHOD_SERVICE);

		searchNewlyLayout = (LinearLayout) rootView.findViewById(R.id.searchNewlyLayout);
		searchResultLayout = (LinearLayout) rootView.findViewById(R.id.searchResultLayout);

		searchNewlyList = (ListView) rootView.findViewById(R.id.searchNewlyList);

		textResetButton = (ImageView) rootView.findViewById(R.id.textResetBtn);
		textResetButton.setOnClickListener(this);

		// Order matters: initHistory builds its adapter on searchText, which initSearchText looks
		// up.
		initPager();
		initSearchText();
		initHistory();

		return rootView;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Reset hides itself and the results, shows the recent list again and empties the text
		// box.
		case R.id.textResetBtn:

			resetFlag = true;

			textResetButton.setVisibility(View.GONE);
			searchNewlyLayout.setVisibility(View.VISIBLE);
			searchResultLayout.setVisibility(View.GONE);
			searchText.setText("");

			hideKeyboard();
			break;

		}
	}

}
