/*
 * Robolectric tests that drive the main menu's search tab and the standalone Search screen while
 * signed in as user 1, with keyword history, shop results, tag results and the screens they start
 * checked together. signIn writes the session keys before every test, and stub() adds server data
 * over HTTP; stub() has to run before the screen that loads that data opens. The helpers open the
 * tab, submit a keyword through the keyboard's search action, read row text by adapter position,
 * count rows without the loading footer and pop the next started intent. Keyword history lives in
 * numbered preference slots plus a size key, so tests preload those slots or read them back.
 */
package com.evvanex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.evvanex.android.activity.EvvanexMenu;
import com.evvanex.android.activity.evvanex.EvvanexPage;
import com.evvanex.android.activity.my.MySearchTagItemList;
import com.evvanex.android.activity.search.Search;
import com.evvanex.android.activity.shop.ShopAdd;
import com.evvanex.android.adapter.ShopSearchAdapter;
import com.evvanex.android.lib.PreferenceStore;
import com.evvanex.android.model.ShopInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SearchTest extends AppTestBase {

    /**
     * Created anew in signIn for every test; tests use it to preload the history slots or read
     * them back after the screen acts.
     */
    private PreferenceStore prefs;

    @Before
    public void signIn() {
        // Runs before each test so every screen opened afterwards reads a signed-in user 1, whose
        // id and token also match what stub() appends to its calls.
        prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
        prefs.putString("USSER_ID", "1");
        prefs.putString("USER_TOKEN", "token-user-1");
        prefs.putString("LOGIN_TYPE", "facebook");
        // the profile counts the login stores before the main screen opens
        GlobalApplication.setUserProfileShopCount(prefs, "2");
        GlobalApplication.setUserProfileItemCount(prefs, "3");
    }

    /** A stub server call as user 1 (test data the app has no screen for). */
    static void stub(String pathAndQuery) throws Exception {
        // The caller's path must already contain a query, because the user and token are appended
        // with '&'. Pipes are swapped for %7C by hand because URL passes the string through
        // unencoded.
        URLConnection call = new URL("http://www.shopapp.example/" + pathAndQuery.replace("|", "%7C") + "&user_id=1&token=token-user-1").openConnection();
        // Asks for a non-persistent connection for this single call.
        call.setRequestProperty("Connection", "close");
        try (InputStream in = call.getInputStream()) {
            // Reads the whole reply as UTF-8 and fails the test unless it contains "result":true,
            // so a rejected seed stops the test before any screen relies on it.
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"result\":true"));
        }
    }

    private static Activity searchTab() {
        // setup() takes the menu through create, start and resume. Selecting pager page 3 and then
        // idling 100 ms lets queued main-looper work run so the tab's views exist before lookups.
        EvvanexMenu menu = Robolectric.buildActivity(EvvanexMenu.class).setup().get();
        ((ViewPager) menu.findViewById(R.id.pager)).setCurrentItem(3);
        idleFor(100);
        return menu;
    }

    /**
     * Fires the search IME action on the field, the same path as the keyboard's search key. The
     * 100 ms idle lets the screen switch layouts and save the keyword to history.
     */
    private static void search(Activity screen, String keyword) {
        EditText text = screen.findViewById(R.id.searchText);
        text.setText(keyword);
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleFor(100);
    }

    private static String text(ListView list, int position, int id) {
        // Adapter positions differ from child indexes once the list has scrolled. With positions 5
        // to 12 on screen, position 7 is child 2. A row that is off screen yields null here.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Rows without the loading footer. */
    private static int rows(ListView list) {
        // getCount includes footers added to the list, so a count of 4 with one loading footer
        // means 3 data rows.
        return list.getCount() - list.getFooterViewsCount();
    }

    private static Intent nextStarted() {
        // Each call consumes one recorded intent and returns null once none is left, which the
        // loading-row test relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String today() {
        // Two-digit month, then day, in the default time zone, the form the history rows show; 3
        // July gives "07.03".
        return new SimpleDateFormat("MM.dd").format(new Date());
    }

    @Test
    public void searchTabKeepsFiftyDatedKeywordsDeletableAndReusable() {
        // Slots 0 to size-1 hold keywords oldest first: k49 in slot 49 is expected on the top row.
        prefs.putInt("SEARCH_TAG_SIZE", 50);
        for (int i = 0; i < 50; i++) {
            prefs.putString("SEARCH_TAG_VALUE_" + i, "k" + i);
            prefs.putString("SEARCH_TAG_TIME_" + i, "01.01");
        }
        Activity menu = searchTab();
        ListView history = menu.findViewById(R.id.searchNewlyList);
        assertEquals(50, history.getCount());
        assertEquals("k49", text(history, 0, R.id.keywordText));

        // The surrounding spaces check that the keyword is trimmed before it is shown and stored
        // as "lo".
        search(menu, "  lo ");
        assertEquals(View.VISIBLE, menu.findViewById(R.id.searchResultLayout).getVisibility());
        // The reset button leaves the results and brings back the history layout, which is rebuilt
        // from storage.
        menu.findViewById(R.id.textResetBtn).performClick();
        idleFor(100);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.searchNewlyLayout).getVisibility());
        // newest first with today's date; the oldest (k0) dropped to keep 50
        assertEquals(50, history.getCount());
        assertEquals("lo", text(history, 0, R.id.keywordText));
        assertEquals(today(), text(history, 0, R.id.keywordDate));
        // k0 left slot 0 and every entry moved down one slot, so k1 is now in slot 0 and "lo" in
        // slot 49, keeping the size at 50.
        assertEquals("k1", prefs.getString("SEARCH_TAG_VALUE_0", null));

        // delete the newest row
        history.getChildAt(0).findViewById(R.id.delBtn).performClick();
        idleFor(100);
        // Removing "lo" drops the size to 49 and makes k49, now in slot 48, the top row again.
        assertEquals(49, prefs.getInt("SEARCH_TAG_SIZE", 0));
        assertEquals("k49", text(history, 0, R.id.keywordText));

        // a keyword row searches again, moving it to the front without a copy
        history.performItemClick(history.getChildAt(1), 1, 1);
        idleFor(100);
        assertEquals("k48", ((EditText) menu.findViewById(R.id.searchText)).getText().toString());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.searchResultLayout).getVisibility());
        assertEquals(49, prefs.getInt("SEARCH_TAG_SIZE", 0));
        // With 49 entries, row 1 was k48 in slot 47; reuse moves it to the newest slot 48 and k49
        // back to 47, so the size stays 49.
        assertEquals("k48", prefs.getString("SEARCH_TAG_VALUE_48", null));
    }

    @Test
    public void searchTabShopResultsToggleFavoriteOpenShopAndAddShop() {
        Activity menu = searchTab();
        search(menu, "lo");
        ListView shops = menu.findViewById(R.id.searchShopList);
        // Both data rows and attached children are awaited, because the text and star checks below
        // read rows by child index.
        waitUntil(() -> rows(shops) == 3 && shops.getChildCount() >= 3);
        assertEquals("Seoul Closet", text(shops, 0, R.id.shopName));
        assertEquals("Glow Lab", text(shops, 2, R.id.shopName));

        // star on Glow Lab (not a favorite of user 1)
        ImageView star = shops.getChildAt(2).findViewById(R.id.favoriteImage);
        // getCreatedFromResId returns the resource the drawable was loaded from, so the star's
        // state is compared as a resource id.
        assertEquals(R.drawable.icon_shop_like_none, shadowOf(star.getDrawable()).getCreatedFromResId());
        // The icon changes only after the server replies, so the new icon is polled for rather
        // than checked at once.
        shops.getChildAt(2).findViewById(R.id.shopFavoriteBtn).performClick();
        waitUntil(() -> shadowOf(((ImageView) shops.getChildAt(2).findViewById(R.id.favoriteImage)).getDrawable())
                .getCreatedFromResId() == R.drawable.icon_star_over);

        shops.performItemClick(shops.getChildAt(2), 2, 2);
        Intent page = nextStarted();
        assertEquals(EvvanexPage.class.getName(), page.getComponent().getClassName());
        // The started page carries the shop's url and id and the favorite flag "T", so it reflects
        // the star just lit.
        assertEquals("http://glowlab.example/", page.getStringExtra("url"));
        assertEquals(7, page.getIntExtra("shopId", 0));
        assertEquals("T", page.getStringExtra("favorite"));

        // a keyword with no shop shows the empty layout, whose button adds the shop by that name
        search(menu, "nothing here");
        View none = menu.findViewById(R.id.noneShopLayout);
        waitUntil(() -> none.getVisibility() == View.VISIBLE);
        menu.findViewById(R.id.sendShopBtn).performClick();
        Intent add = nextStarted();
        assertEquals(ShopAdd.class.getName(), add.getComponent().getClassName());
        // The keyword reaches ShopAdd unchanged, inner space included, as its shopName extra.
        assertEquals("nothing here", add.getStringExtra("shopName"));
    }

    @Test
    public void searchTabStarRepliedAfterANewSearchLeavesTheNewResults() throws Exception {
        Activity menu = searchTab();
        search(menu, "lo");
        ListView shops = menu.findViewById(R.id.searchShopList);
        waitUntil(() -> rows(shops) == 3 && shops.getChildCount() >= 3);
        // The footer makes the list wrap its adapter, so getWrappedAdapter reaches the
        // ShopSearchAdapter. The item at 2 is held before the tap, because the reply is expected
        // to update that object.
        ShopSearchAdapter adapter = (ShopSearchAdapter) ((WrapperListAdapter) shops.getAdapter()).getWrappedAdapter();
        ShopInfo glow = (ShopInfo) adapter.getItem(2);
        shops.getChildAt(2).findViewById(R.id.shopFavoriteBtn).performClick();
        // a new search has refilled the list before the reply arrives
        adapter.clear();
        for (String name : new String[] {"Nara Knit", "Jeju Knit", "Busan Knit"}) {
            // All three new shops have favorite 'F' and take positions 0 to 2, so the tapped
            // ShopInfo is no longer in the list.
            adapter.addFromJson(new JSONObject("{shop_thumbnail:'',shop_id:'8',shop_name:'" + name + "',shop_link:'',"
                    + "shop_country_code:'KOR',shop_detail_link:'',shop_is_favorite:'F'}"));
        }
        adapter.notifyDataSetChanged();
        // The held item turns "T" while position 2 still shows the new third shop, so the reply is
        // applied to the tapped object and not to whatever now sits at its position.
        waitUntil(() -> glow.getFavorite().equals("T"));
        assertEquals("Busan Knit", ((ShopInfo) adapter.getItem(2)).getShopName());
    }

    @Test
    public void searchTabLoadingRowsOpenNothingWhenTapped() {
        Activity menu = searchTab();
        // offline, the shop and tag lists keep their loading row
        shadowOf((ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network the search loads nothing, so the only entry in each list is its
        // footer at position 0.
        search(menu, "lo");
        for (int id : new int[]{R.id.searchShopList, R.id.searchTagList}) {
            ListView list = menu.findViewById(id);
            assertEquals(1, list.getFooterViewsCount());
            // A null view is enough here, because the footer position has to be ignored before any
            // row view is used.
            list.performItemClick(null, 0, 0);
        }
        assertNull(nextStarted());
    }

    @Test
    public void searchTabTagResultsPageAndOpenTheTagsItems() throws Exception {
        stub("shopapp/item/add?shop_id=3&magazine_id=1&name=%23Shirt%20%23lin1&main_image=x&main_image_width=10"
                + "&main_image_height=10&product_link=http://a.example/&tag=lin1|lin2|lin3|lin4|lin5|lin6|lin7|lin8|lin9|lin10|lin11|lin12");
        Activity menu = searchTab();
        search(menu, "lin");
        ((ViewPager) menu.findViewById(R.id.searchPager)).setCurrentItem(1);
        ListView tags = menu.findViewById(R.id.searchTagList);
        waitUntil(() -> rows(tags) == 10 && tags.getChildCount() > 0);
        assertEquals("#linen", text(tags, 0, R.id.tagName));
        assertEquals("2", text(tags, 0, R.id.tagCount));
        // page 2 comes when the end of the list shows
        tags.setSelection(9);
        waitUntil(() -> rows(tags) == 13);

        // job 20: the tag's screen lists the items carrying it; an item opens its product page
        tags.performItemClick(tags.getChildAt(0), 0, 0);
        MySearchTagItemList items = opened(MySearchTagItemList.class);
        assertEquals("#linen", ((TextView) items.findViewById(R.id.tagItemTitle)).getText().toString());
        GridView grid = items.findViewById(R.id.tagItemList);
        // The grid's two items match the count of 2 shown on the tag row.
        waitUntil(() -> grid.getCount() == 2 && grid.getChildCount() == 2);
        assertEquals("Linen pants ", ((TextView) grid.getChildAt(0).findViewById(R.id.itemTag_1)).getText().toString());
        grid.getChildAt(1).findViewById(R.id.itemBox).performClick();
        Intent page = nextStarted();
        assertEquals(EvvanexPage.class.getName(), page.getComponent().getClassName());
        // The second item's page opens with shop id 1.
        assertEquals(1, page.getIntExtra("shopId", 0));
    }

    @Test
    public void searchScreenSearchesAndItsHistoryOutlivesTheScreen() {
        // The standalone Search screen uses the same view ids as the tab, so the same helpers
        // drive it. "linen" gives one tag and no shop.
        Search screen = Robolectric.buildActivity(Search.class).setup().get();
        search(screen, "linen");
        ListView tags = screen.findViewById(R.id.searchTagList);
        waitUntil(() -> rows(tags) == 1 && tags.getChildCount() > 0);
        assertEquals("#linen", text(tags, 0, R.id.tagName));
        waitUntil(() -> screen.findViewById(R.id.noneShopLayout).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.searchBackBtn).performClick();
        // The back button finishes the screen.
        assertTrue(screen.isFinishing());

        // A new Search instance shows the keyword with today's date, so the history is read from
        // storage and not kept in the first activity.
        Search again = Robolectric.buildActivity(Search.class).setup().get();
        ListView history = again.findViewById(R.id.searchNewlyList);
        assertEquals(1, history.getCount());
        assertEquals("linen", text(history, 0, R.id.keywordText));
        assertEquals(today(), text(history, 0, R.id.keywordDate));
    }

}
