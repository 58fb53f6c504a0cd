/*
 * Robolectric tests for the shop ranking list, the EvvanexListShop child fragment held inside the
 * EvvanexList fragment on the main menu's first tab. Static helpers find that fragment, scroll
 * until a row shows given text, and send raw touch events for a pull to refresh and for taps on
 * category tiles. A country choice is made in FilterWorld and its result handed back to the menu
 * as if FilterWorld had finished. Row views are recycled on scroll, so every check looks its row
 * up again rather than keeping a view. The tests cover ranks, tags, stars that survive a reload,
 * filters and late favorite replies.
 */
package com.evvanex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvanex.android.activity.EvvanexMenu;
import com.evvanex.android.activity.evvanex.EvvanexList;
import com.evvanex.android.activity.evvanex.EvvanexListShop;
import com.evvanex.android.activity.evvanex.EvvanexPage;
import com.evvanex.android.activity.evvanex.FeedListFragment;
import com.evvanex.android.activity.filter.FilterWorld;
import com.evvanex.android.adapter.ShopListAdapter;
import com.evvanex.android.lib.PreferenceStore;
import com.evvanex.android.model.ShopInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class ShopListTest extends AppTestBase {

    /** The list fragment the main screen's tab 0 (EvvanexList) holds as one of its own tabs. */
    static <T extends Fragment> T listTab(EvvanexMenu menu, Class<T> cls) {
        // Looks only one level down, inside each EvvanexList, and returns the first child of the
        // wanted class; it throws when no such child is attached yet.
        for (Fragment f : menu.getSupportFragmentManager().getFragments()) {
            if (f instanceof EvvanexList) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) if (cls.isInstance(c)) return cls.cast(c);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Scrolls the list as a user would until a row shows the given text in the given view. */
    static View row(AbsListView list, int id, String text) {
        // Selecting each position in turn attaches rows that would otherwise stay off screen. The
        // view it returns is only good until the next scroll, and null after every position means
        // no row matched, which the filter tests use as proof of absence.
        for (int p = 0; p < list.getCount(); p++) {
            list.setSelection(p);
            idleFor(0);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = (TextView) list.getChildAt(i).findViewById(id);
                if (t != null && text.equals(t.getText().toString())) return list.getChildAt(i);
            }
        }
        return null;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same and meta state is 0; x and y are in the
        // coordinates of the view that receives the event.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** The list scrolled back to its top, where its header (filters, category strip, notice) shows. */
    static View top(AbsListView list) {
        // Position 0 is where the header views live, so the list is scrolled there before any
        // header view is looked up.
        list.setSelection(0);
        idleFor(0);
        return list;
    }

    /** A finger pulls the list down and lets go; the host then ends the spinner's animation, telling its view. */
    static void pull(AbsListView list) {
        // The list's parent is the view that handles the pull. The finger goes down at y 10 and
        // moves to 30, 80 and so on up to 380 in steps of 50, then lifts at 400, far enough to
        // trigger a refresh. After 500 ms, onAnimationEnd is called by name on the parent's child
        // at index 1.
        ViewGroup refresh = (ViewGroup) top(list).getParent();
        touch(refresh, MotionEvent.ACTION_DOWN, 50, 10);
        for (int y = 30; y <= 400; y += 50) touch(refresh, MotionEvent.ACTION_MOVE, 50, y);
        touch(refresh, MotionEvent.ACTION_UP, 50, 400);
        idleFor(500);
        ReflectionHelpers.callInstanceMethod(refresh.getChildAt(1), "onAnimationEnd");
    }

    /** A finger taps the strip's tile whose hidden id is the given tag id. */
    static void tapTag(AbsListView list, String tagId) {
        idleFor(400); // apart from an earlier tap, so it is not taken as a double tap
        // Only tiles attached to the strip are searched, so a tile scrolled out of the strip
        // throws. Down and up land 5 px inside the tile's corner, in strip coordinates, because
        // getLeft and getTop are relative to the strip.
        RecyclerView strip = (RecyclerView) top(list).findViewById(R.id.evvanexCategoryList);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tile = strip.getChildAt(i);
            if (tagId.equals(text(tile, R.id.tagId))) {
                touch(strip, MotionEvent.ACTION_DOWN, tile.getLeft() + 5, tile.getTop() + 5);
                touch(strip, MotionEvent.ACTION_UP, tile.getLeft() + 5, tile.getTop() + 5);
                return;
            }
        }
        throw new AssertionError("no tile " + tagId);
    }

    /** Countries chosen in FilterWorld opened from a list's globe button; the result goes back to that list. */
    static void chooseCountries(EvvanexMenu menu, AbsListView list, String... codes) {
        top(list).findViewById(R.id.filterWorldBtn).performClick();
        FilterWorld world = opened(FilterWorld.class);
        // All countries are cleared first, so the codes passed in are the only ones chosen. Grid
        // positions are taken as the codes' indexes in the user's country list.
        world.findViewById(R.id.allChkRemoveCountryBtn).performClick();
        GridView grid = (GridView) world.findViewById(R.id.filterCountryList);
        List<String> all = GlobalApplication.getUserCountryList(new PreferenceStore(menu));
        for (String code : codes) grid.performItemClick(null, all.indexOf(code), all.indexOf(code));
        world.findViewById(R.id.regCountryBtn).performClick();
        // The menu receives FilterWorld's result code and intent as an activity result, which
        // sends the choice to the list that opened FilterWorld.
        shadowOf(menu).receiveResult(world.getIntent(), shadowOf(world).getResultCode(), shadowOf(world).getResultIntent());
    }

    @Test
    public void emptyStoredShopFilterListsEveryShopUnderAll() {
        // an empty choice as it reads back from storage: equal to "", not the same object
        new PreferenceStore(RuntimeEnvironment.getApplication()).putString("SHOP_FILTER", new String(""));
        // With the stored filter empty, the list has to show every shop under the category_0 title
        // and raise no toast.
        EvvanexMenu menu = MenuTest.openMenu();
        View root = listTab(menu, EvvanexListShop.class).getView();
        AbsListView list = (AbsListView) root.findViewById(R.id.evvanexShopList);
        waitUntil(() -> row(list, R.id.shopName, "Glow Lab") != null);
        assertEquals(menu.getString(R.string.evvanex_category_0), text(top(list), R.id.filterTitleText));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullWhileTheServerIsOutOfServiceShowsTheNetworkMessage() {
        EvvanexMenu menu = MenuTest.openMenu();
        AbsListView list = (AbsListView) listTab(menu, EvvanexListShop.class).getView().findViewById(R.id.evvanexShopList);
        waitUntil(() -> row(list, R.id.shopName, "Glow Lab") != null);
        // The backend answers as out of service while this system property is set. It is cleared
        // in finally so later tests in the same JVM get normal replies.
        System.setProperty("stub.backend.down", "true");
        try {
            pull(list);
            waitUntil(() -> menu.getString(R.string.app_error_network).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.clearProperty("stub.backend.down");
        }
    }

    @Test
    public void shopRankingShowsRankChangeTagsStarsOpensShopAndRunsFirstTips() {
        EvvanexMenu menu = MenuTest.openMenu();
        View root = listTab(menu, EvvanexListShop.class).getView();
        AbsListView list = (AbsListView) root.findViewById(R.id.evvanexShopList);
        waitUntil(() -> row(list, R.id.shopName, "Glow Lab") != null);

        // The rank cell shows an arrow with a count of places, or a dash, depending on the shop.
        assertEquals("\u2193 1", text(row(list, R.id.shopName, "Hanok Bags"), R.id.shopRank));
        assertEquals("-", text(row(list, R.id.shopName, "Glow Lab"), R.id.shopRank));
        View seoul = row(list, R.id.shopName, "Seoul Closet");
        assertEquals("1", text(seoul, R.id.shopNumber));
        assertEquals("\u2191 2", text(seoul, R.id.shopRank));
        assertEquals("#" + menu.getString(R.string.evvanex_category_15), text(seoul, R.id.shopTag_0));
        assertEquals("#" + menu.getString(R.string.evvanex_category_17), text(seoul, R.id.shopTag_1));
        // Seoul Closet has two tags, so the third tag slot is hidden.
        assertEquals(View.GONE, seoul.findViewById(R.id.shopTagLayout_2).getVisibility());
        assertEquals(R.drawable.icon_star_over, star(seoul));

        // the star is stored on the server: a pull to refresh brings it back lit
        row(list, R.id.shopName, "Brooklyn Denim").findViewById(R.id.shopFavoriteBtn).performClick();
        waitUntil(() -> star(row(list, R.id.shopName, "Brooklyn Denim")) == R.drawable.icon_star_over);
        // The pull rebuilds the rows from the server, so the lit star after it comes from stored
        // data and not from the tapped row.
        pull(list);
        waitUntil(() -> star(row(list, R.id.shopName, "Brooklyn Denim")) == R.drawable.icon_star_over);

        // scrolled down, the up button shows and takes the list back to the top
        View up = root.findViewById(R.id.scrollUpButton);
        assertEquals(View.VISIBLE, up.getVisibility());
        up.performClick();
        // Idling lets the scroll to the top finish so the up button's visibility is updated.
        idleFor(0);
        assertEquals(View.GONE, up.getVisibility());

        row(list, R.id.shopName, "Glow Lab").findViewById(R.id.shopMoveBtn).performClick();
        EvvanexPage page = opened(EvvanexPage.class);
        assertEquals("http://glowlab.example/", page.getIntent().getStringExtra("url"));

        // first run: three tips in turn, then the guide is stored as seen
        waitUntil(() -> { idleFor(1000); return "T".equals(new PreferenceStore(menu).getString("TUTORIAL_EVVANEX_LIST", "")); });
        assertEquals(View.GONE, root.findViewById(R.id.fadeEvvanexListLayout).getVisibility());
    }

    static int star(View row) {
        // The star's state is read as the resource its drawable came from.
        return shadowOf(((ImageView) row.findViewById(R.id.favoriteImg)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void countriesChosenElsewhereReachServerOnPullAndCategoryStripFiltersWithEmptyNotice() {
        EvvanexMenu menu = MenuTest.openMenu();
        View root = listTab(menu, EvvanexListShop.class).getView();
        AbsListView list = (AbsListView) root.findViewById(R.id.evvanexShopList);
        waitUntil(() -> row(list, R.id.shopName, "Glow Lab") != null);
        row(list, R.id.shopName, "Brooklyn Denim").findViewById(R.id.shopFavoriteBtn).performClick();
        waitUntil(() -> star(row(list, R.id.shopName, "Brooklyn Denim")) == R.drawable.icon_star_over);

        // chosen in the feed tab, the countries reach the shop list's server request on a pull
        chooseCountries(menu, (AbsListView) listTab(menu, FeedListFragment.class).getView().findViewById(R.id.evvanexFeedList), "USA");
        // A country choice made in the feed tab reaches this list only when it sends its next
        // request, which the pull triggers.
        pull(list);
        waitUntil(() -> list.getCount() == 4 && row(list, R.id.shopName, "Seoul Closet") == null);
        // A star set before the country filter is still lit after the filtered reload.
        assertEquals(R.drawable.icon_star_over, star(row(list, R.id.shopName, "Brooklyn Denim")));

        // a category tile filters by its tag and names the list; one without shops shows the notice
        waitUntil(() -> ((RecyclerView) top(list).findViewById(R.id.evvanexCategoryList)).getChildCount() > 3);
        tapTag(list, "3");
        // After tag "3" the count falls to 2, the notice shows and the title becomes category_9.
        // Tag "2" then gives a count of 3 with the notice hidden.
        waitUntil(() -> list.getCount() == 2);
        assertEquals(View.VISIBLE, top(list).findViewById(R.id.noneLayout).getVisibility());
        assertEquals(menu.getString(R.string.evvanex_category_9), text(top(list), R.id.filterTitleText));
        tapTag(list, "2");
        waitUntil(() -> list.getCount() == 3);
        assertEquals(View.GONE, top(list).findViewById(R.id.noneLayout).getVisibility());
        assertNotNull(row(list, R.id.shopName, "Brooklyn Denim"));
    }

    @Test
    public void listReloadedBeforeTheStarsReplyKeepsItsShopsAndDropsStaleTypeTag() throws Exception {
        EvvanexMenu menu = MenuTest.openMenu();
        EvvanexListShop tab = listTab(menu, EvvanexListShop.class);
        AbsListView list = (AbsListView) tab.getView().findViewById(R.id.evvanexShopList);
        waitUntil(() -> row(list, R.id.shopName, "Hanok Bags") != null);
        // shopAdapter is private, so it is read by reflection. Position 1 holds Hanok Bags, the
        // item the reply is expected to update.
        ShopListAdapter shops = ReflectionHelpers.getField(tab, "shopAdapter");
        ShopInfo hanok = (ShopInfo) shops.getItem(1);
        String star = hanok.getFavorite();
        row(list, R.id.shopName, "Hanok Bags").findViewById(R.id.shopFavoriteBtn).performClick();

        // the list is reloaded with two shops without a type tag before the reply comes
        shops.clear();
        for (String name : new String[] {"Nara Knit", "Jeju Knit"}) {
            // Both new shops take position 1 in turn, so Jeju Knit ends at position 1 and Nara
            // Knit at 0. Their only tag has type style.
            shops.addShop(1, new JSONObject("{shop_thumbnail:'',shop_id:'8',shop_name:'" + name + "',shop_link:'',"
                    + "shop_country_code:'KOR',shop_before_rank:'8',shop_rank:'8',shop_detail_link:'',shop_user_favorite:'F'}"),
                    new JSONArray("[{tag_name:'Brand',tag_type:'style'}]"));
        }
        shops.notifyDataSetChanged();
        // The wait ends when the held Hanok item's favorite changes, while position 1 still holds
        // the new shop.
        waitUntil(() -> !hanok.getFavorite().equals(star));
        assertEquals("Jeju Knit", ((ShopInfo) shops.getItem(1)).getShopName());
        View nara = row(list, R.id.shopName, "Nara Knit");
        // Nara Knit's first tag slot is hidden and its second shows category_17, so the reloaded
        // row keeps no tag from the row drawn there before.
        assertEquals(View.GONE, nara.findViewById(R.id.shopTagLayout_0).getVisibility());
        assertEquals("#" + menu.getString(R.string.evvanex_category_17), text(nara, R.id.shopTag_1));
    }
}
