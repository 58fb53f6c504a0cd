/*
 * Shows a tab strip over a view pager of list pages, highlighting the selected tab and handing the
 * pager adapter the user's checked countries. `createView` inflates the layout, builds the country
 * filter from preferences with `loadCountries`, then wires pager and strip in `setupTabs`. The
 * country string must be ready before `setupTabs` runs, because the adapter receives it once at
 * construction.
 */
package com.evvanex.android.activity.evvanex;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.evvanex.android.GlobalApplication;
import com.evvanex.android.R;
import com.evvanex.android.activity.BaseFragment;
import com.evvanex.android.adapter.EvvanexPagerAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment hosting the tabbed list; the countries and the `type` value are fixed when the adapter
 * is created and are not pushed to it again later.
 */
public class EvvanexList extends BaseFragment {

    private View rootView;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Index of the tab coloured as selected when the tabs are first built; it starts at 0 and is
     * not changed here, so the first tab starts highlighted.
     */
    private int selectedTabIndex;
    private EvvanexPagerAdapter pagerAdapter;
    private LinearLayout tabLayout;
    /**
     * Checked country entries joined with "|", e.g. "A|B"; empty when nothing is checked.
     */
    private String selectedCountries;
    /**
     * Passed to the pager adapter together with the countries; the constructor sets it to "shop".
     */
    private String type;
    private Intent intent;

    public EvvanexList() {
        selectedTabIndex = 0;
        selectedCountries = "";
        type = "shop";
    }

    // 선택된 국가 찾아오기
    private void loadCountries() {
        // Reset first so a second call rebuilds the string instead of appending to the previous
        // one.
        selectedCountries = "";
        String countryData = prefs.getString("COUNTRY_ITEM", "");
        if (countryData != "") {
            try {
                JSONArray countries = new JSONArray(countryData);
                // Each element carries a "chk" flag and an "index" into the user's country list.
                // For [{chk:true,index:0},{chk:false,index:1},{chk:true,index:2}] the result is
                // list[0]+"|"+list[2].
                for (int i = 0; i < countries.length(); i += 1) {
                    JSONObject countryObject = countries.getJSONObject(i);
                    if (countryObject.getBoolean("chk")) {
                        int index = countryObject.getInt("index");
                        if (!selectedCountries.equals("")) selectedCountries += "|";
                        selectedCountries += GlobalApplication.getUserCountryList(prefs).get(index);
                    }
                }
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
    }

    // 탭설정하기
    private void setupTabs() {
        pagerAdapter = new EvvanexPagerAdapter(this.getChildFragmentManager(), hostActivity, selectedCountries, type);
        // The strip builds its tabs from the pager's adapter when it is attached, so the adapter
        // must be set before `setViewPager` below.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setId(R.id.searchPager);
        // Keeps two pages on each side of the current one alive, so their views are not rebuilt
        // when the user swipes a short distance.
        viewPager.setOffscreenPageLimit(2);

        tabStrip.setUnderlineHeight(0);
        tabStrip.setIndicatorColor(Color.parseColor("#ff6080"));
        tabStrip.setIndicatorHeight(4);
        tabStrip.setDividerColor(Color.WHITE);
        tabStrip.setShouldExpand(true);
        tabStrip.setViewPager(viewPager);

        // The strip's first child is the row that holds one view per tab; it is only filled after
        // `setViewPager`, and every tab in it is cast to `TextView`.
        tabLayout = (LinearLayout) tabStrip.getChildAt(0);

        // Sets the starting colours: the tab at `selectedTabIndex` gets the highlight colour and
        // all the others get the grey one.
        for (int i = 0; i < tabLayout.getChildCount(); i += 1) {
            TextView currentTab = (TextView) tabLayout.getChildAt(i);
            if (i == selectedTabIndex) currentTab.setTextColor(Color.parseColor("#ff6080"));
            else currentTab.setTextColor(Color.parseColor("#b9b9b9"));
        }

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Repaints every tab on each page change, so exactly one tab, the one at
                // `position`, carries the highlight colour.
                for (int j = 0; j < tabLayout.getChildCount(); j += 1) {
                    TextView currentTab = (TextView) tabLayout.getChildAt(j);
                    if (j == position) currentTab.setTextColor(Color.parseColor("#ff6080"));
                    else currentTab.setTextColor(Color.parseColor("#b9b9b9"));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(R.layout.evvanex_list, null);

        intent = hostActivity.getIntent();

        // Must come before `setupTabs`, which hands `selectedCountries` to the adapter.
        loadCountries();

        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.evvanexTabBar);
        viewPager = (ViewPager) rootView.findViewById(R.id.evvanexPager);
        setupTabs();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
