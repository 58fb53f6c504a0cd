/*
 * Drives a two-page search pager: page 0 shows shop results and page 1 tag results, titled from
 * titleResIds. setSearchData stores the query and calls notifyDataSetChanged. Because
 * getItemPosition returns POSITION_NONE, the pager then drops its pages and calls getItem again,
 * so each new fragment gets the current query in its "searchData" argument. The fragment built
 * last is kept in the static currentFragment.
 */
package com.evvanex.android.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evvanex.android.R;
import com.evvanex.android.activity.my.MySearchShopFragment;
import com.evvanex.android.activity.my.MySearchTagFragment;

import java.util.HashMap;
import java.util.Map;

public class SearchPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Page titles by position; getCount uses its length, so the two pages depend on this array.
	 */
	private final int[] titleResIds = {
		R.string.search_item_text_12,
		R.string.search_item_text_13
    };

    /**
     * Static and replaced with a new empty map each time an adapter is constructed.
     */
    private static Map<Integer, String> titles;
    private FragmentManager fragmentManager;
    /**
     * Static, so it is shared by all instances. It holds the fragment returned by the latest
     * getItem call, which need not be the visible page because a pager builds neighbouring pages
     * ahead.
     */
    private static Fragment currentFragment;
    private String searchData;
    private Context context;

	public SearchPagerAdapter(FragmentManager fragmentManager, Context context) {
		super(fragmentManager);
		this.fragmentManager = fragmentManager;
        titles = new HashMap<Integer, String>();
        this.context = context;
	}

    public void setSearchData(String searchData){
        this.searchData = searchData;
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return titleResIds.length;
	}

	@Override
	public Fragment getItem(int position) {
        // Each call builds a new Bundle, so fragments never share an arguments object. A
        // searchData still null at this point is stored as null.
        Bundle bundle = new Bundle();
        bundle.putString("searchData", searchData);

        switch (position) {
            case 0:
                currentFragment = new MySearchShopFragment();
                break;
            case 1:
                currentFragment = new MySearchTagFragment();
                break;
            // Positions beyond 1 fall back to the shop fragment; getCount keeps the pager within
            // 0..1.
            default:
                currentFragment = new MySearchShopFragment();
                break;
        }

        currentFragment.setArguments(bundle);

        return currentFragment;
	}

    @Override
    public int getItemPosition(Object object){
        // POSITION_NONE marks every existing page as stale, which forces getItem to run again
        // after setSearchData. This recreates both pages each time.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are resolved from resources on each call, so they follow the current locale.
        return context.getString(titleResIds[position]);
    }
}
