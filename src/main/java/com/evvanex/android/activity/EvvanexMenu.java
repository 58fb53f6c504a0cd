/*
 * Main screen combining a tabbed pager, a sliding tab strip and a side drawer menu. initContent
 * sets the layout, and initData then builds the pager, builds the drawer and applies the tutorial
 * flag. Each page change reports a screen name to the inherited tracker. Each drawer opening
 * refreshes the profile through the base class and redraws the menu adapter. Drawer rows switch
 * tabs or start other screens. A back press closes an open drawer before reaching the double-press
 * exit handler.
 */
package com.evvanex.android.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.analytics.HitBuilders;
import com.evvanex.android.R;
import com.evvanex.android.adapter.DrawerMenuAdapter;
import com.evvanex.android.adapter.MainPagerAdapter;
import com.evvanex.android.activity.my.MySetting;
import com.evvanex.android.activity.shop.ShopAdd;
import com.evvanex.android.util.DoubleBackExitHandler;
import com.evvanex.android.util.ScreenHelper;

public class EvvanexMenu extends BaseActivity implements View.OnClickListener {

	private String tutorialFlag;
	private Intent intent;

	private View headerView;

	private DrawerLayout drawerLayout;
	private ListView navList;
	private DrawerMenuAdapter navAdapter;
	private ActionBarDrawerToggle drawerToggle;
	private ImageView userImageView;
	private TextView userNameView;

	private MainPagerAdapter pagerAdapter;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private LinearLayout sideBarButton;

	private DoubleBackExitHandler backPressHandler;
	private ScreenHelper screenHelper;

	private void initData() {
		screenHelper = new ScreenHelper(appContext);
		backPressHandler = new DoubleBackExitHandler(this, getString(R.string.back_press_msg));
		setupViewPager();
		setupDrawer();

		// When TUTORIAL_EVVANEX_LIST is "T", the screen opens on tab 1 instead of tab 0. This must
		// run after setupViewPager, because viewPager is null until then.
		tutorialFlag = prefs.getString("TUTORIAL_EVVANEX_LIST", "");
		if (tutorialFlag.equals("T")) {
			viewPager.setCurrentItem(1);
		}
	}

	private void setupViewPager() {
		viewPager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setId(R.id.pager);
		// Keeps up to four pages on either side of the current one alive instead of destroying
		// them on swipe.
		viewPager.setOffscreenPageLimit(4);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// The selected page's fragment has onResume called directly, so it refreshes each
				// time its tab is chosen and not only when the activity resumes.
				Fragment fragment = ((MainPagerAdapter) viewPager.getAdapter()).getItem(position);
				if (fragment != null) {
					fragment.onResume();
				}

				// A position outside 0–3 sets no name, so the hit below repeats the screen name
				// last set on the tracker.
				switch (position) {
				case 0:
					tracker.setScreenName("EvvanexList");
					break;
				case 1:
					tracker.setScreenName("MyShop");
					break;
				case 2:
					tracker.setScreenName("MyEvvanexLike");
					break;
				case 3:
					tracker.setScreenName("MySearch");
					break;
				default:
					break;
				}
				tracker.send(new HitBuilders.ScreenViewBuilder().build());
			}
		});

		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabStrip.setDividerColor(Color.WHITE);
		tabStrip.setViewPager(viewPager);
	}

	private void setupDrawer() {
		setupHeader();
		navList = (ListView) findViewById(R.id.lvNavList);
		navAdapter = new DrawerMenuAdapter(this);
		// The header is added before setAdapter, which is why setupHeader runs first. The header
		// also takes list position 0, shifting every menu row down by one.
		navList.addHeaderView(headerView);
		navList.setAdapter(navAdapter);

		navList.setOnItemClickListener(new DrawerItemClickListener());
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {

			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);

				// Every opening sends a new profile request; the adapter redraws only when the
				// reply arrives.
				refreshProfile(navAdapter);
			}
		};

		drawerLayout.addDrawerListener(drawerToggle);
		sideBarButton = (LinearLayout) findViewById(R.id.sideBarBtn);
		sideBarButton.setOnClickListener(this);
	}

	private void setupHeader() {
		headerView = getLayoutInflater().inflate(R.layout.side_bar_header, null, false);
		userImageView = (ImageView) headerView.findViewById(R.id.userImage);
		userNameView = (TextView) headerView.findViewById(R.id.userName);
	}

	private void shareApp() {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.evvanex_share_title));
		i.putExtra(Intent.EXTRA_TEXT, getString(R.string.evvanex_share_text));
		i.putExtra(Intent.EXTRA_TITLE, getString(R.string.evvanex_share_title));
		i.setType("text/plain");
		startActivity(Intent.createChooser(i, "Share"));
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the header, so it and any position above 6 do nothing. Rows 1–3 select
			// tabs 0–2 and close the drawer at once. Row 5 opens the share chooser and leaves the
			// drawer open.
			switch (position) {
			case 1:
				viewPager.setCurrentItem(0);
				drawerLayout.closeDrawers();
				break;
			case 2:
				viewPager.setCurrentItem(1);
				drawerLayout.closeDrawers();
				break;
			case 3:
				viewPager.setCurrentItem(2);
				drawerLayout.closeDrawers();
				break;
			case 4:
				intent = new Intent(currentActivity, ShopAdd.class);
				intent.putExtra("shopName", "");
				startActivity(intent);
				overridePendingTransition(R.anim.trans_left_in, R.anim.hold);
				closeDrawersDelayed();
				break;
			case 5:
				shareApp();
				break;
			case 6:
				intent = new Intent(currentActivity, MySetting.class);
				startActivity(intent);
				overridePendingTransition(R.anim.trans_left_in, R.anim.hold);
				closeDrawersDelayed();
				break;
			}
		}
	}

	// Closes the drawer after a second, once the opened screen has started
	private void closeDrawersDelayed() {
		// The one-second wait runs on a background thread so the UI thread is not blocked. Closing
		// is posted back through runOnUiThread because views may only be touched on the UI thread.
		Thread t = new Thread() {
			public void run() {
				android.os.SystemClock.sleep(1000);
				runOnUiThread(new Runnable() {
					public void run() {
						drawerLayout.closeDrawers();
					}
				});
			};
		};
		t.start();
	}

	@Override
	protected void initContent(Bundle savedState) {
		setContentView(R.layout.menu);
		initData();
	}

	@Override
	public void onBackPressed() {
		// With the drawer open, back only closes it; the exit handler sees the press only when the
		// drawer is shut.
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
		} else {
			backPressHandler.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sideBarBtn:
			drawerLayout.openDrawer(navList);
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwarded so the drawer toggle updates its state after rotation or other configuration
		// changes.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle gets the first chance at the item; other items go to the default handling.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
