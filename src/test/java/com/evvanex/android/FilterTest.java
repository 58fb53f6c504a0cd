/*
 * Checks the filter screens opened from the main lists. Each test signs a user in through
 * preferences, waits for the unfiltered stub data, opens a filter screen, makes a choice, checks
 * the saved preference, hands the screen's result back to its starter, and waits for the list to
 * reload with fewer rows. Static helpers find nested fragments, read row names from grids, and
 * find and tap tag rows by id.
 */
package com.evvanex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evvanex.android.activity.EvvanexMenu;
import com.evvanex.android.activity.evvanex.EvvanexListItem;
import com.evvanex.android.activity.evvanex.EvvanexListShop;
import com.evvanex.android.activity.evvanex.FeedListFragment;
import com.evvanex.android.activity.filter.FilterFeed;
import com.evvanex.android.activity.filter.FilterItem;
import com.evvanex.android.activity.filter.FilterShop;
import com.evvanex.android.activity.filter.FilterWorld;
import com.evvanex.android.activity.login.Intro;
import com.evvanex.android.adapter.TagCategoryAdapter;
import com.evvanex.android.lib.PreferenceStore;
import com.evvanex.android.model.ShopInfo;
import com.evvanex.android.model.ProductInfo;
import com.evvanex.android.model.FeedInfo;
import com.evvanex.android.model.TagInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class FilterTest extends AppTestBase {

    /** User 1 stored as the login stores it (guides seen); the returning start opens the main screen. */
    static EvvanexMenu startSignedIn() {
        PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
        prefs.putString("USSER_ID", "1");
        prefs.putString("USER_TOKEN", "token-user-1");
        prefs.putString("LOGIN_TYPE", "facebook");
        prefs.putString("TUTORIAL_EVVANEX_LIST", "T");
        prefs.putString("TUTORIAL_EVVANEX_PAGE", "T");
        // Intro moves on only after a delay, so the looper clock is advanced 1100 ms before
        // opened() looks for the next activity.
        Robolectric.buildActivity(Intro.class).setup();
        idleFor(1100);
        return opened(EvvanexMenu.class);
    }

    static <T extends Fragment> T fragment(FragmentManager fm, Class<T> cls) {
        // Depth-first: each fragment is checked before its children, the first match in
        // getFragments() order wins, and null means no match at any depth.
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
            T child = fragment(f.getChildFragmentManager(), cls);
            if (child != null) return child;
        }
        return null;
    }

    /** Hands a finished screen's result to the one that started it, as Android does. */
    static void deliver(Activity starter, Activity finished) {
        // Checking isFinishing first makes a screen that did not close fail here, not later as a
        // list that never reloads.
        assertTrue(finished.isFinishing());
        // receiveResult finds the request code from the intent the starter used, so
        // finished.getIntent() has to be the exact intent the screen was started with.
        shadowOf(starter).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    static List<String> shopNames(Fragment list) {
        ListAdapter a = ((GridView) list.getView().findViewById(R.id.evvanexShopList)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            Object row = a.getItem(i);
            // Rows of any other type are skipped, so the list holds shop names only.
            if (row instanceof ShopInfo) names.add(((ShopInfo) row).getShopName());
        }
        return names;
    }

    private EvvanexListShop openShopList() {
        EvvanexMenu menu = startSignedIn();
        final EvvanexListShop list = fragment(menu.getSupportFragmentManager(), EvvanexListShop.class);
        // Seven shops is the unfiltered starting list that each filter result is compared against.
        waitUntil(() -> shopNames(list).size() == 7);
        return list;
    }

    @Test
    public void countryFilterSavesCheckedCountriesAndRefreshesShopList() {
        final EvvanexListShop list = openShopList();
        list.getView().findViewById(R.id.filterWorldBtn).performClick();
        FilterWorld world = opened(FilterWorld.class);
        GridView grid = world.findViewById(R.id.filterCountryList);
        // Checking all and then removing all leaves nothing chosen, so Register has to refuse with
        // the toast and keep the screen open.
        world.findViewById(R.id.allChkCountryBtn).performClick();
        world.findViewById(R.id.allChkRemoveCountryBtn).performClick();
        world.findViewById(R.id.regCountryBtn).performClick();
        assertEquals(world.getString(R.string.country_select_none), ShadowToast.getTextOfLatestToast());
        assertFalse(world.isFinishing());

        // Grid positions follow the stored country list built at start, so the index of "USA" in
        // it is the cell to tap.
        int usa = GlobalApplication.getUserCountryList(new PreferenceStore(world)).indexOf("USA");
        grid.performItemClick(null, usa, usa);
        world.findViewById(R.id.regCountryBtn).performClick();
        // The result goes to the activity holding the shop list fragment, which reloads from it;
        // USA alone leaves two shops.
        deliver(list.getActivity(), world);
        waitUntil(() -> shopNames(list).size() == 2);
        assertEquals("[Brooklyn Denim, Glow Lab]", shopNames(list).toString());
    }

    /** Position of the tag with this id in a list of TagInfo rows, -1 if not there (yet). */
    static int position(AdapterView<?> list, int tagId) {
        // Rows are looked up by id so no check depends on where a tag lands in the list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof TagInfo && ((TagInfo) row).getTagId() == tagId) return i;
        }
        return -1;
    }

    static void pick(AdapterView<?> list, int tagId) {
        // Waits until the tag is loaded, then finds its position again because the lambda's result
        // is not kept.
        waitUntil(() -> position(list, tagId) >= 0);
        int i = position(list, tagId);
        // The view argument is null, which works only while the screen's item listener uses the
        // position and not the view.
        list.performItemClick(null, i, i);
    }

    @Test
    public void shopCategoryFilterStoresCategoryAndSubTagAndRefreshesShopList() {
        final EvvanexListShop list = openShopList();
        list.getView().findViewById(R.id.categoryAddViewBtn).performClick();
        FilterShop filter = opened(FilterShop.class);
        // The category is picked first: sub-tag 24 appears in the children grid only after its
        // category is chosen.
        pick(filter.findViewById(R.id.evvanexShopTagList), 3);
        pick(filter.findViewById(R.id.evvanexShopTagChildrenList), 24);
        filter.findViewById(R.id.setFilterBtn).performClick();
        // The choice is saved as "category|subtag".
        assertEquals("3|24", new PreferenceStore(filter).getString("SHOP_FILTER", ""));
        deliver(list.getActivity(), filter);
        // Only one shop matches category 3 with sub-tag 24.
        waitUntil(() -> shopNames(list).size() == 1);
        assertEquals("[London Shoe Co]", shopNames(list).toString());
        assertEquals(filter.getString(R.string.evvanex_category_9),
                ((TextView) list.getView().findViewById(R.id.filterTitleText)).getText().toString());
    }

    @Test
    public void shopCategoryFilterOpensOnAnEmptySavedChoiceAndShowsOnlyTheLastPickedCategorysChildren() throws Exception {
        PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
        prefs.putString("USSER_ID", "1");
        prefs.putString("USER_TOKEN", "token-user-1");
        // an empty choice as it reads back from storage: equal to "", not the same object
        prefs.putString("SHOP_FILTER", new String(""));
        // Built directly, without the main screen, so FilterShop reads the saved empty choice when
        // it is created.
        FilterShop filter = Robolectric.buildActivity(FilterShop.class).setup().get();
        GridView children = filter.findViewById(R.id.evvanexShopTagChildrenList);
        // the first category ("All") is picked for the user: the children of its three groups
        waitUntil(() -> children.getAdapter().getCount() == 5);

        // Cloth, then at once Shoes: only Shoes' children (Sneakers) stay
        AdapterView<?> categories = filter.findViewById(R.id.evvanexShopTagList);
        // The two picks go out before the first one's children arrive, so the replies may come in
        // either order and the earlier pick's reply must not be appended.
        categories.performItemClick(null, 1, 1);
        categories.performItemClick(null, 2, 2);
        // Seeing 24 alone is not enough, since a late reply for the first pick could still land:
        // 300 ms of real time lets other threads post, then the looper runs before counting.
        waitUntil(() -> position(children, 24) >= 0);
        Thread.sleep(300);
        idleFor(100);
        // One row means only Shoes' children remain.
        assertEquals(1, children.getAdapter().getCount());
    }

    static List<String> rows(Fragment list, int gridId) {
        ListAdapter a = ((GridView) list.getView().findViewById(gridId)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            Object row = a.getItem(i);
            // Item rows give their names and feed rows their titles, so one helper serves both
            // grids.
            if (row instanceof ProductInfo) names.add(((ProductInfo) row).getItemName());
            if (row instanceof FeedInfo) names.add(((FeedInfo) row).getFeedTitle());
        }
        return names;
    }

    /** Taps the category with this id in a filter screen's grid; the choice closes the screen. */
    private static void choose(Activity filter, int listId, int tagId) {
        RecyclerView tags = filter.findViewById(listId);
        // These filter screens use a RecyclerView with TagCategoryAdapter, unlike FilterShop's
        // adapter views; the wait polls the list returned here.
        List<TagInfo> all = ((TagCategoryAdapter) tags.getAdapter()).getTags();
        waitUntil(() -> all.stream().anyMatch(t -> t.getTagId() == tagId));
        int i = 0;
        while (all.get(i).getTagId() != tagId) i++;
        ShopPageTest.tap(tags, i);
        assertTrue(filter.isFinishing());
    }

    @Test
    public void itemAndFeedCategoryFiltersStoreTheChoiceAndRefreshTheirLists() {
        EvvanexMenu menu = startSignedIn();
        final EvvanexListItem items = fragment(menu.getSupportFragmentManager(), EvvanexListItem.class);
        final FeedListFragment feeds = fragment(menu.getSupportFragmentManager(), FeedListFragment.class);
        // Unfiltered there are six items and four feeds; both loads run at once, so one wait
        // covers them together.
        waitUntil(() -> rows(items, R.id.evvanexItemList).size() == 6 && rows(feeds, R.id.evvanexFeedList).size() == 4);

        items.getView().findViewById(R.id.categoryAddViewBtn).performClick();
        FilterItem itemFilter = opened(FilterItem.class);
        choose(itemFilter, R.id.evvanexItemTagList, 37);
        // Item and feed filters save a single id, with no "|" sub-tag part.
        assertEquals("37", new PreferenceStore(itemFilter).getString("ITEM_FILTER", ""));
        // Both list fragments live in the menu activity, so the menu receives both results.
        deliver(menu, itemFilter);
        waitUntil(() -> rows(items, R.id.evvanexItemList).size() == 1);
        // Tag 37 narrows the six items to one.
        assertEquals("[#Leather tote #leather]", rows(items, R.id.evvanexItemList).toString());

        feeds.getView().findViewById(R.id.categoryAddViewBtn).performClick();
        FilterFeed feedFilter = opened(FilterFeed.class);
        choose(feedFilter, R.id.evvanexFeedTagList, 54);
        assertEquals("54", new PreferenceStore(feedFilter).getString("FEED_FILTER", ""));
        deliver(menu, feedFilter);
        // Tag 54 narrows the four feeds to one.
        waitUntil(() -> rows(feeds, R.id.evvanexFeedList).size() == 1);
        assertEquals("[New earrings]", rows(feeds, R.id.evvanexFeedList).toString());
    }
}
