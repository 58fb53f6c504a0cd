/*
 * Covers the main screen's side drawer, its tab pager and its back handling. It also provides
 * openMenu, which other tests reuse to reach a signed-in main screen by storing user 1 and
 * starting Intro. The drawer's slide advances only when a frame is drawn. drawn therefore idles
 * one frame and draws the whole window into a bitmap, and it is always called inside waitUntil so
 * that frames keep coming until the drawer settles.
 */
package com.evvanex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvanex.android.activity.EvvanexMenu;
import com.evvanex.android.activity.login.Intro;
import com.evvanex.android.activity.my.MySetting;
import com.evvanex.android.activity.shop.ShopAdd;
import com.evvanex.android.lib.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends AppTestBase {

    /** Signed in as seeded user 1 (as the login stores it); Intro loads the profile and opens the main screen. */
    static EvvanexMenu openMenu() {
        PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
        prefs.putString("USSER_ID", "1");
        prefs.putString("USER_TOKEN", "token-user-1");
        prefs.putString("LOGIN_TYPE", "facebook");
        Robolectric.buildActivity(Intro.class).setup();
        // Intro opens the main screen after about a second, which 1100 ms covers.
        idleFor(1100);
        return opened(EvvanexMenu.class);
    }

    /** Draws a frame as the host's renderer would (the drawer slides in computeScroll), then checks. */
    static boolean drawn(Activity a, boolean cond) {
        // cond is evaluated by the caller before this call, so it reflects the state before this
        // frame. Inside waitUntil, each poll draws one more frame and sees the result of the one
        // before.
        idleFor(16);
        View decor = a.getWindow().getDecorView();
        // Canvas needs a bitmap of the decor's size. Drawing the full tree runs computeScroll and
        // moves the drawer along.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        return cond;
    }

    @Test
    public void drawerShowsFreshCountsSwitchesTabsOpensScreensAndBackNeedsTwoPresses() {
        EvvanexMenu menu = openMenu();
        ViewPager pager = (ViewPager) menu.findViewById(R.id.pager);
        DrawerLayout drawer = (DrawerLayout) menu.findViewById(R.id.drawer_layout);
        ListView nav = (ListView) menu.findViewById(R.id.lvNavList);
        assertEquals(4, pager.getAdapter().getCount());

        // a stale count is replaced by the server's when the drawer opens
        GlobalApplication.setUserProfileShopCount(new PreferenceStore(menu), "9");
        menu.findViewById(R.id.sideBarBtn).performClick();
        waitUntil(() -> drawn(menu, drawer.isDrawerOpen(Gravity.START)));
        // Row 2 is the shop count. The wait passes only once the server's 2 has replaced the
        // stored 9.
        waitUntil(() -> drawn(menu, "2".equals(((TextView) nav.getChildAt(2).findViewById(R.id.sideCount)).getText().toString())));

        // Drawer row 3 switches the pager to tab 2 and closes the drawer.
        nav.performItemClick(nav.getChildAt(3), 3, 3);
        waitUntil(() -> drawn(menu, !drawer.isDrawerVisible(Gravity.START)));
        assertEquals(2, pager.getCurrentItem());

        menu.findViewById(R.id.sideBarBtn).performClick();
        waitUntil(() -> drawn(menu, drawer.isDrawerOpen(Gravity.START)));
        nav.performItemClick(nav.getChildAt(4), 4, 4);
        opened(ShopAdd.class);
        // Row 5 starts a share chooser that wraps an ACTION_SEND intent. Rows 4 and 6 open the
        // shop-adding and settings screens.
        nav.performItemClick(nav.getChildAt(5), 5, 5);
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        nav.performItemClick(nav.getChildAt(6), 6, 6);
        opened(MySetting.class);
        waitUntil(() -> drawn(menu, !drawer.isDrawerVisible(Gravity.START)));

        // back closes the open drawer first, then exits only on a second press
        menu.findViewById(R.id.sideBarBtn).performClick();
        waitUntil(() -> drawn(menu, drawer.isDrawerOpen(Gravity.START)));
        menu.onBackPressed();
        waitUntil(() -> drawn(menu, !drawer.isDrawerVisible(Gravity.START)));
        assertFalse(menu.isFinishing());
        // With the drawer closed, the first press only shows a toast, and the press after it
        // exits.
        menu.onBackPressed();
        assertEquals(menu.getString(R.string.back_press_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }
}
