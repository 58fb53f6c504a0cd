/*
 * Tests the edit mode of the main screen's my-shops list, where rows can be dragged or removed and
 * a change is kept only on save. names joins the adapter's shop names with bars for compact
 * comparison. clickAndReload waits until the adapter holds a new list object, which shows that the
 * reply to the header button has been applied.
 */
package com.evvanex.android;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.evvanex.android.activity.EvvanexMenu;
import com.evvanex.android.adapter.MyShopAdapter;
import com.evvanex.android.model.ShopInfo;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;

import java.util.List;

public class MyShopTest extends SignedInTest {

    private EvvanexMenu menu;
    private DragSortListView list;

    private MyShopAdapter adapter() {
        return (MyShopAdapter) list.getInputAdapter();
    }

    private String names() {
        StringBuilder s = new StringBuilder();
        for (ShopInfo o : adapter().getShops()) s.append(s.length() > 0 ? "|" : "").append(o.getShopName());
        return s.toString();
    }

    /** Clicks a header button and waits for the list the server sends next. */
    private void clickAndReload(int id) {
        List<ShopInfo> before = adapter().getShops();
        menu.findViewById(id).performClick();
        // The lists are compared by identity, so a reply with the same names still counts as a
        // reload. A button that never replaces the list would keep this wait from passing.
        waitUntil(() -> adapter().getShops() != before);
    }

    private void openMyShops() {
        menu = mainScreenOnTab(1);
        list = menu.findViewById(R.id.myShopList);
        waitUntil(() -> names().equals("Hanok Bags|Seoul Closet"));
    }

    @Test
    public void myShopsDragReorderIsStoredOnSave() {
        openMyShops();
        clickAndReload(R.id.myShopSetBtn);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.shopSetLayout).getVisibility());
        list.moveItem(0, 1);   // the drag controller's drop of row 0 onto row 1
        assertEquals("Seoul Closet|Hanok Bags", names());
        clickAndReload(R.id.myShopSetBtnOk);
        assertEquals(View.GONE, menu.findViewById(R.id.shopSetLayout).getVisibility());
        // The list reloaded after Ok still has the new order, as the test name says it is stored.
        assertEquals("Seoul Closet|Hanok Bags", names());
    }

    @Test
    public void myShopsRemoveIsUndoneByCancelAndStoredBySave() {
        openMyShops();
        clickAndReload(R.id.myShopSetBtn);
        // Row 1's remove handle drops that shop from the list shown. Cancel then reloads both
        // shops, while Ok keeps one and the header count falls to 1.
        tap(list.getChildAt(1).findViewById(R.id.myShopRemoveHandle));
        waitUntil(() -> names().equals("Seoul Closet"));
        clickAndReload(R.id.myShopSetBtnCancel);
        assertEquals("Hanok Bags|Seoul Closet", names());

        clickAndReload(R.id.myShopSetBtn);
        tap(list.getChildAt(1).findViewById(R.id.myShopRemoveHandle));
        waitUntil(() -> names().equals("Seoul Closet"));
        clickAndReload(R.id.myShopSetBtnOk);
        assertEquals("Seoul Closet", names());
        waitUntil(() -> text(menu, R.id.myCount).equals("1"));
    }
}
