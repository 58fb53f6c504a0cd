/*
 * Checks the feed tab of the main menu against the stub servers: how rows show dates, the ended
 * state and likes, how category and country filters narrow the list, and that a like reply
 * arriving after the adapter was refilled updates the tapped feed without touching the new rows.
 * Rows are found by title through ShopListTest helpers, and each step that depends on a reply
 * polls the main looper.
 */
package com.evvanex.android;

import static com.evvanex.android.ShopListTest.row;
import static com.evvanex.android.ShopListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.evvanex.android.activity.EvvanexMenu;
import com.evvanex.android.activity.evvanex.EvvanexPage;
import com.evvanex.android.activity.evvanex.FeedListFragment;
import com.evvanex.android.adapter.FeedListAdapter;
import com.evvanex.android.lib.PreferenceStore;
import com.evvanex.android.model.FeedInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class FeedListTest extends AppTestBase {

    /**
     * Reads which drawable resource the like button's image came from, so a check can tell the
     * filled heart (icon_heart_over) from any other state.
     */
    static int heart(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.feedLikeBtn)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void feedsShowEndDatesDimExpiredOnesToggleLikesAndOpenTheFeedPage() {
        EvvanexMenu menu = MenuTest.openMenu();
        AbsListView list = (AbsListView) ShopListTest.listTab(menu, FeedListFragment.class).getView().findViewById(R.id.evvanexFeedList);
        // The first load is asynchronous, so nothing is checked until a known row is drawn.
        waitUntil(() -> row(list, R.id.feedTitleText, "Denim week") != null);

        // This row stands for an ended feed: its end date is shown, the fade overlay covers it,
        // and tapping its image opens nothing.
        View expired = row(list, R.id.feedTitleText, "Denim week");
        assertEquals("~01/31", text(expired, R.id.endAtText));
        assertEquals(View.VISIBLE, expired.findViewById(R.id.feedFadeLayout).getVisibility());
        expired.findViewById(R.id.feedImage).performClick();
        // Checked right after the click, with no wait.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The other rows cover the other cases: "-" in place of an end date, and an open feed with
        // its creation date as yyyy/MM/dd, no fade and a heart already filled from the loaded
        // data.
        assertEquals("-", text(row(list, R.id.feedTitleText, "New earrings"), R.id.endAtText));
        View open = row(list, R.id.feedTitleText, "Summer sale");
        assertEquals("~12/31", text(open, R.id.endAtText));
        assertEquals("2024/06/01", text(open, R.id.createdAtText));
        assertEquals(View.GONE, open.findViewById(R.id.feedFadeLayout).getVisibility());
        assertEquals(R.drawable.icon_heart_over, heart(open));

        // the like is stored on the server: the list reloaded from it keeps the heart
        row(list, R.id.feedTitleText, "Boots arrive").findViewById(R.id.feedLikeBtn).performClick();
        // Polled rather than asserted after the tap, since the heart may change only once the
        // server replies.
        waitUntil(() -> heart(row(list, R.id.feedTitleText, "Boots arrive")) == R.drawable.icon_heart_over);
        // The pull reloads every row from the server, so the second wait shows that the like
        // survived the reload.
        ShopListTest.pull(list);
        waitUntil(() -> heart(row(list, R.id.feedTitleText, "Boots arrive")) == R.drawable.icon_heart_over);

        row(list, R.id.feedTitleText, "Summer sale").findViewById(R.id.feedImage).performClick();
        // The open feed's image starts EvvanexPage with the feed's link as the "url" extra.
        assertEquals("http://seoulcloset.example/sale", opened(EvvanexPage.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void feedCategoryAndCountryFiltersReachTheServer() {
        EvvanexMenu menu = MenuTest.openMenu();
        View root = ShopListTest.listTab(menu, FeedListFragment.class).getView();
        AbsListView list = (AbsListView) root.findViewById(R.id.evvanexFeedList);
        waitUntil(() -> row(list, R.id.feedTitleText, "Boots arrive") != null);
        // Each filter change makes a new request, so every step waits for a row to vanish or
        // appear instead of asserting at once.
        ShopListTest.tapTag(list, "51");
        waitUntil(() -> row(list, R.id.feedTitleText, "Boots arrive") == null);
        assertNotNull(row(list, R.id.feedTitleText, "Summer sale"));
        ShopListTest.chooseCountries(menu, list, "USA");
        waitUntil(() -> row(list, R.id.feedTitleText, "Summer sale") == null);
        assertNotNull(row(list, R.id.feedTitleText, "Denim week"));
        ShopListTest.tapTag(list, "52");
        waitUntil(() -> row(list, R.id.feedTitleText, "Denim week") == null);
        // With no matching feed, the list's top row shows the noneLayout placeholder.
        assertEquals(View.VISIBLE, ShopListTest.top(list).findViewById(R.id.noneLayout).getVisibility());

        // a filter stored as two tag ids is read again on a pull: feeds of either tag
        new PreferenceStore(menu).putString("FEED_FILTER", "52|51");
        // A FEED_FILTER written straight to preferences changes nothing on screen until this pull
        // reloads the list.
        ShopListTest.pull(list);
        waitUntil(() -> row(list, R.id.feedTitleText, "Denim week") != null);
    }

    @Test
    public void likeRepliedAfterTheListWasReloadedKeepsItsFeeds() throws Exception {
        EvvanexMenu menu = MenuTest.openMenu();
        FeedListFragment tab = ShopListTest.listTab(menu, FeedListFragment.class);
        AbsListView list = (AbsListView) tab.getView().findViewById(R.id.evvanexFeedList);
        waitUntil(() -> row(list, R.id.feedTitleText, "Boots arrive") != null);
        // The private feedAdapter field is read so its rows can be replaced directly, as a reload
        // would replace them.
        FeedListAdapter feeds = ReflectionHelpers.getField(tab, "feedAdapter");
        // This FeedInfo object is kept here: once the list is refilled it is no longer in the
        // adapter, yet the like reply has to reach it.
        FeedInfo second = (FeedInfo) feeds.getItem(1);
        // The favorite value before the tap; the wait below passes once the reply has changed it.
        String liked = second.getFeedFavorite();
        row(list, R.id.feedTitleText, second.getFeedTitle()).findViewById(R.id.feedLikeBtn).performClick();
        // Clearing and refilling before the reply arrives puts a reload in the middle of the like
        // request.
        feeds.clear();
        for (String title : new String[] {"Knit week", "Knit sale"}) {
            // Both new rows share feed_id 9 and differ only in title, which is how the final check
            // tells them apart.
            feeds.addFeed(new JSONObject("{feed_id:9,feed_title:'" + title + "',feed_content:'',feed_image:'',feed_image_width:1,"
                    + "feed_image_height:1,feed_link:'',feed_language:'en',feed_favorite_count:0,feed_start_at:'',"
                    + "feed_end_at:'0000-00-00 00:00:00',feed_created_at:'2024-01-01 00:00:00',shop_id:1,shop_thumbnail:'',"
                    + "shop_name:'',shop_link:'',shop_country_code:'KOR',feed_is_favorite:'F',shop_is_favorite:'F'}"), new JSONArray());
        }
        feeds.notifyDataSetChanged();
        // The reply updates the tapped FeedInfo, which now lives outside the adapter.
        waitUntil(() -> !second.getFeedFavorite().equals(liked));
        // Position 1 still holds the second new row, so the reply did not write into whatever row
        // now sits at the tapped position.
        assertEquals("Knit sale", ((FeedInfo) feeds.getItem(1)).getFeedTitle());
    }
}
