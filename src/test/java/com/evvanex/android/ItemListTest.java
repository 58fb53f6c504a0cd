/*
 * Checks the item grid tab of the main screen against seeded server data. Each row shows two tags,
 * and tapping a row opens the shop page and raises the item's visit count on the server. Category
 * and country filters change which rows come back, including a filter read back from stored
 * preferences. Rows are found by the exact text of their first tag, using helpers shared with
 * ShopListTest. The last test feeds ItemAdapter directly to show that an incomplete entry is not
 * listed.
 */
package com.evvanex.android;

import static com.evvanex.android.ShopListTest.row;
import static com.evvanex.android.ShopListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.AbsListView;

import com.evvanex.android.activity.EvvanexMenu;
import com.evvanex.android.activity.evvanex.EvvanexListItem;
import com.evvanex.android.activity.evvanex.EvvanexPage;
import com.evvanex.android.activity.filter.FilterWorld;
import com.evvanex.android.adapter.ItemAdapter;
import com.evvanex.android.api.ItemApi;
import com.evvanex.android.lib.PreferenceStore;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ItemListTest extends AppTestBase {

    @Test
    public void itemGridShowsTwoTagsOpensTheShopPageAndCountsTheVisit() throws Exception {
        EvvanexMenu menu = MenuTest.openMenu();
        AbsListView list = (AbsListView) ShopListTest.listTab(menu, EvvanexListItem.class).getView().findViewById(R.id.evvanexItemList);
        // The tag texts end in a space, so rows are matched on the first tag including that space.
        waitUntil(() -> row(list, R.id.itemTag_1, "Linen shirt ") != null);
        assertEquals("summer ", text(row(list, R.id.itemTag_1, "Linen shirt "), R.id.itemTag_2));
        View pearl = row(list, R.id.itemTag_1, "Pearl earrings ");
        assertEquals("gift", text(pearl, R.id.itemTag_2));

        pearl.findViewById(R.id.itemBox).performClick();
        assertEquals("http://parisbijoux.example/item/6", opened(EvvanexPage.class).getIntent().getStringExtra("url"));
        // the visit is counted on the server (seed count 1), as the item's detail reply tells
        final JSONObject[] detail = new JSONObject[1];
        // The visit is counted asynchronously. Each poll therefore sends a fresh itemDetail
        // request for item 6 and idles 300 ms for its callback, and it passes once the count has
        // gone from 1 to 2.
        waitUntil(() -> {
            RequestParams params = new RequestParams("item_id", 6);
            new ItemApi(menu, params, "itemDetail", (ItemApi.ApiJSONObjectCallback) r -> detail[0] = r).exec();
            idleFor(300);
            return detail[0] != null && detail[0].getJSONObject("item").getInt("item_evvanex_count") == 2;
        });
    }

    @Test
    public void itemCategoryAndCountryFiltersReachTheServer() {
        EvvanexMenu menu = MenuTest.openMenu();
        View root = ShopListTest.listTab(menu, EvvanexListItem.class).getView();
        AbsListView list = (AbsListView) root.findViewById(R.id.evvanexItemList);
        waitUntil(() -> row(list, R.id.itemTag_1, "Linen shirt ") != null);
        // Tag 33 hides one row while another stays. Narrowing the countries to KOR alone then
        // empties the list and shows the none layout in the header row.
        ShopListTest.tapTag(list, "33");
        waitUntil(() -> row(list, R.id.itemTag_1, "Linen shirt ") == null);
        assertNotNull(row(list, R.id.itemTag_1, "Linen pants "));
        ShopListTest.chooseCountries(menu, list, "KOR");
        waitUntil(() -> row(list, R.id.itemTag_1, "Linen pants ") == null);
        assertEquals(View.VISIBLE, ShopListTest.top(list).findViewById(R.id.noneLayout).getVisibility());

        // a filter stored as two tag ids is read again on a pull; KOR, not the first country, is
        // the whole country filter here and on a new start
        new PreferenceStore(menu).putString("ITEM_FILTER", "33|31");
        // The pull reloads with the stored filter. The wait passes only once the row hidden by tag
        // 33 is listed again.
        ShopListTest.pull(list);
        waitUntil(() -> row(list, R.id.itemTag_1, "Linen shirt ") != null);
        ShopListTest.top(list).findViewById(R.id.filterWorldBtn).performClick();
        assertEquals("KOR", opened(FilterWorld.class).getIntent().getStringExtra("country"));
        // A newly opened main screen hands the same country to the tab as an argument, so the
        // choice outlives the screen.
        assertEquals("KOR", ShopListTest.listTab(MenuTest.openMenu(), EvvanexListItem.class).getArguments().getString("country"));
    }

    @Test
    public void itemMissingAFieldIsNotListed() throws Exception {
        ItemAdapter grid = new ItemAdapter(RuntimeEnvironment.getApplication());
        grid.addItem(new JSONObject("{item:{item_id:9,item_name:'#Scarf #wool'},tag:[]}"), "evvanex");
        assertEquals(0, grid.getCount());
    }
}
