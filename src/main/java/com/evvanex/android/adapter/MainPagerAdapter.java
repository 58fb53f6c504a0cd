/*
 * Drives a four-page tabbed pager in which each position maps to one fragment class, created new
 * in getItem, and to one tab icon in tabIcons. The page count comes from the length of the icon
 * array, so pages and icons must be kept in step. FragmentStatePagerAdapter calls getItem whenever
 * it needs a page, and the class also supplies icons to PagerSlidingTabStrip.
 */
package com.evvanex.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.astuetz.PagerSlidingTabStrip;
import com.evvanex.android.R;
import com.evvanex.android.activity.my.MyFolderFragment;
import com.evvanex.android.activity.my.MySearchFragment;
import com.evvanex.android.activity.my.MyShopFragment;
import com.evvanex.android.activity.evvanex.EvvanexList;

public class MainPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
    /**
     * Static, so every instance shares it; it holds whichever fragment getItem created last, which
     * need not be the page on screen.
     */
    private static Fragment currentFragment = null;

	public MainPagerAdapter(FragmentManager fm) {
		super(fm);
	}

    // Returns total number of pages
    @Override
    public int getCount() {
        return tabIcons.length;
    }

    // Returns the fragment to display for that page
    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 3 follow the order of tabIcons, and any other position returns null.
        switch(position) {
            case 0:
                MainPagerAdapter.currentFragment = new EvvanexList();
                break;
            case 1:
                MainPagerAdapter.currentFragment = new MyShopFragment();
                break;
            case 2:
                MainPagerAdapter.currentFragment = new MyFolderFragment();
                break;
            case 3:
                MainPagerAdapter.currentFragment = new MySearchFragment();
                break;
            default:
                MainPagerAdapter.currentFragment = null;
                break;
        }

        return MainPagerAdapter.currentFragment;
    }

    private final int[]  tabIcons = {
            R.drawable.menu_tab_world,
            R.drawable.menu_tab_shop,
            R.drawable.menu_tab_item,
            R.drawable.menu_tab_search
    };

    @Override
    public int getPageIconResId(int position) {
        // There is no bounds check, so a position outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        return tabIcons[position];
    }
}
