/*
 * Pins down rules of the start-up and main screens, with preferences set directly instead of
 * through a login. The rules are the country list and language derived from the device locale,
 * shortened counts in the drawer, the two-press exit, and a folder grid that fetches its second
 * page near the end. signIn stores user 1 with profile counts as a login would leave them.
 * addItems creates extra items on the server through SearchTest.stub before a screen loads them.
 */
package com.evvanex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvanex.android.activity.EvvanexMenu;
import com.evvanex.android.activity.evvanex.EvvanexListItemInfo;
import com.evvanex.android.activity.login.Intro;
import com.evvanex.android.activity.my.MyItem;
import com.evvanex.android.lib.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class RulesTest extends AppTestBase {

    private final PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());

    /** User 1 as the login leaves it: id, token, type and the profile counts. */
    private void signIn() {
        prefs.putString("USSER_ID", "1");
        prefs.putString("USER_TOKEN", "token-user-1");
        prefs.putString("LOGIN_TYPE", "facebook");
        GlobalApplication.setUserProfileShopCount(prefs, "2");
        GlobalApplication.setUserProfileItemCount(prefs, "3");
    }

    /** Items of shop 3 liked into user 1's folder 1, added on the stub server. */
    private static void addItems(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            // Each item gets a distinct name and link from its index. In the query, %23 stands for
            // # and %20 for a space, so item 19, the last one added, is named #Tee 19 #cotton.
            SearchTest.stub("shopapp/item/add?shop_id=3&magazine_id=1&name=%23Tee%20" + i + "%20%23cotton&main_image=x"
                    + "&main_image_width=10&main_image_height=10&product_link=http://a.example/" + i + "&tag=cotton");
        }
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void countryListAtStartPutsAKoreanDevicesRegionFirst() {
        Robolectric.buildActivity(Intro.class).setup();
        // For a KR device the list starts KOR, CHN, JPN, USA. Only the first four entries are
        // compared.
        assertEquals(Arrays.asList("KOR", "CHN", "JPN", "USA"), GlobalApplication.getUserCountryList(prefs).subList(0, 4));
        assertEquals("ko", GlobalApplication.getUserLanguageCode(prefs));
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void countryListAtStartPutsAUsDevicesRegionFirst() {
        Robolectric.buildActivity(Intro.class).setup();
        assertEquals(Arrays.asList("USA", "CAN", "BRA", "GBR"), GlobalApplication.getUserCountryList(prefs).subList(0, 4));
        assertEquals("en", GlobalApplication.getUserLanguageCode(prefs));
    }

    @Test
    public void drawerShowsStoredCountsShortened() {
        signIn();
        // 15678 shows as 15.6K and 1250 as 1.2K, which is thousands with one decimal place cut
        // off. 15678 rounded would be 15.7K instead.
        GlobalApplication.setUserProfileShopCount(prefs, "15678");
        GlobalApplication.setUserProfileItemCount(prefs, "1250");
        // The main screen is built directly, without Intro, so the drawer can only show the stored
        // counts.
        EvvanexMenu menu = Robolectric.buildActivity(EvvanexMenu.class).setup().get();
        ListView nav = menu.findViewById(R.id.lvNavList);
        // list row 2 shows the shop count, row 3 the item count (row 0 is the header)
        assertEquals("15.6K", count(nav, 2));
        assertEquals("1.2K", count(nav, 3));
    }

    private static String count(ListView nav, int row) {
        return ((TextView) nav.getChildAt(row).findViewById(R.id.sideCount)).getText().toString();
    }

    @Test
    public void backNeedsASecondPressToExit() {
        signIn();
        EvvanexMenu menu = Robolectric.buildActivity(EvvanexMenu.class).setup().get();
        menu.onBackPressed();
        assertFalse(menu.isFinishing());
        assertEquals(menu.getString(R.string.back_press_msg), ShadowToast.getTextOfLatestToast());
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void folderGridAsksForPage2NearTheEndAndItsItemCrossesToTheDetail() throws Exception {
        signIn();
        addItems(20);       // folder 1: 2 seed items + 20
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MyItem.class);
        open.putExtra("folderId", 1);
        open.putExtra("folderName", "Summer picks");
        MyItem folder = Robolectric.buildActivity(MyItem.class, open).setup().get();
        RecyclerView grid = folder.findViewById(R.id.myItemList);
        // The first page holds 20 of the 22 items. The extra idle and the repeated assertion show
        // that no further page arrives without scrolling.
        waitUntil(() -> grid.getAdapter().getItemCount() == 20);
        idleFor(500);
        assertEquals(20, grid.getAdapter().getItemCount());
        // Scrolling to the last loaded row brings in page 2, after which all 22 items are shown.
        grid.scrollToPosition(19);
        grid.scrollToPosition(19);
        waitUntil(() -> grid.getAdapter().getItemCount() == 22);
        idleFor(500);
        assertEquals(22, grid.getAdapter().getItemCount());

        // a tap on the first item opens its detail with the ProductInfo, parcelled as Android does
        grid.scrollToPosition(0);
        idleFor(100);
        View first = grid.getChildAt(0);
        float x = first.getLeft() + 5, y = first.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        // A real down and up touch pair, 50 ms apart at a point inside the first child, drives the
        // grid's own tap handling.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EvvanexListItemInfo.class.getName(), detail.getComponent().getClassName());
        // Writing the intent to a Parcel and reading it back puts the ProductInfo extra through
        // its parcel form. setDataPosition(0) rewinds the parcel so createFromParcel reads from
        // the start.
        Parcel parcel = Parcel.obtain();
        detail.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        EvvanexListItemInfo info = Robolectric.buildActivity(EvvanexListItemInfo.class,
                Intent.CREATOR.createFromParcel(parcel)).setup().get();
        // The detail shows the tags of the tapped item, which is item 19 at the top of the grid.
        assertEquals("#Tee 19 #cotton", ((TextView) info.findViewById(R.id.itemTag)).getText().toString());
        assertEquals("Brooklyn Denim", ((TextView) info.findViewById(R.id.itemShopName)).getText().toString());
    }
}
