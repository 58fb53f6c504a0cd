/*
 * Drives a three-page ViewPager whose tab titles come from titleResIds and whose pages are built
 * on demand by getItem. Position 0 and any out-of-range position build EvvanexListShop, 1 builds
 * FeedListFragment and 2 builds EvvanexListItem, each receiving the country in its arguments.
 * Because getItemPosition always reports POSITION_NONE, every notifyDataSetChanged makes the pager
 * drop its pages and call getItem for fresh fragments.
 */
package com.evvanex.android.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evvanex.android.R;
import com.evvanex.android.activity.evvanex.FeedListFragment;
import com.evvanex.android.activity.evvanex.EvvanexListItem;
import com.evvanex.android.activity.evvanex.EvvanexListShop;

import java.util.HashMap;
import java.util.Map;

public class EvvanexPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Its length sets getCount, so adding a page means adding a title here and a case in getItem.
     */
    private final int[] titleResIds = {
            R.string.evvanex_feed_text_1,
            R.string.evvanex_list_text_5,
            R.string.evvanex_feed_text_2
    };

    private FragmentManager fragmentManager;
    /**
     * Static, so one map is shared by all instances; each constructor call replaces it with an
     * empty one.
     */
    private static Map<Integer, String> fragmentTitles;
    /**
     * Static and overwritten by every getItem call, so it refers to the most recently created
     * fragment, which need not be the page on screen.
     */
    private static Fragment currentFragment;

    private int currentPosition;
    private Context context;
    private String country;
    private String locale;

    public EvvanexPagerAdapter(FragmentManager fm, Context context, String country, String locale) {

        super(fm);

        this.fragmentManager = fm;
        fragmentTitles = new HashMap<Integer, String>();
        this.context = context;
        this.currentPosition = 0;
        this.country = country;
        this.locale = locale;
    }

    @Override
    public int getCount() {
        return titleResIds.length;
    }

    @Override
    public Fragment getItem(int position) {

        // A new Bundle per page; only country is put in it, not locale.
        Bundle args = new Bundle();
        args.putString("country",country);

        switch (position) {

            case 0:
                currentFragment = new EvvanexListShop();
                break;
            case 1:
                currentFragment = new FeedListFragment();
                break;
            case 2:
                currentFragment = new EvvanexListItem();
                break;
            default:
                currentFragment = new EvvanexListShop();
                break;
        }

        currentFragment.setArguments(args);

        return currentFragment;
    }

    @Override
    public int getItemPosition(Object object) {

            // No existing fragment keeps its place, so after notifyDataSetChanged every page is
            // rebuilt through getItem.
            return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // An out-of-range position throws here, whereas getItem falls back to the shop list.
        return context.getString(titleResIds[position]);
    }
}
