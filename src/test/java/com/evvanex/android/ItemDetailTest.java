/*
 * Drives the signed-in item detail screen under Robolectric. openDetail walks from the folders tab
 * into a folder and taps its first item. It keeps the folder, its item list and the detail screen
 * in fields that each test then reuses. The shadowed host does not deliver activity results on its
 * own, so returnResult passes a finished screen's result to the screen that started it, and the
 * folder list can then reload. The tests cover the counts and related items, unliking and moving,
 * the report dialogs, and the related-items adapter dropping an incomplete entry.
 */
package com.evvanex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.evvanex.android.activity.evvanex.EvvanexListItemInfo;
import com.evvanex.android.activity.evvanex.EvvanexPage;
import com.evvanex.android.activity.evvanex.EvvanexSaveItem;
import com.evvanex.android.activity.my.MyItem;
import com.evvanex.android.adapter.ItemListAdapter;
import com.evvanex.android.model.ProductInfo;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ItemDetailTest extends SignedInTest {

    /**
     * Set by openDetail. The folder screen is kept so that returnResult can deliver the detail
     * screen's result to it, and so that tests can watch its list shrink.
     */
    private MyItem folder;
    private RecyclerView folderItems;
    private EvvanexListItemInfo info;

    /** My folders tab → "Summer picks" → its first item (#Linen pants, liked into it). */
    private void openDetail() {
        GridViewWithHeaderAndFooter grid = mainScreenOnTab(2).findViewById(R.id.myFolderList);
        // Child 3 exists only once the grid holds more than three children. The short idle lets
        // queued main-looper work run before the click.
        waitUntil(() -> grid.getChildCount() > 3);
        idleFor(100);
        grid.performItemClick(grid.getChildAt(3), 3, 0);
        folder = opened(MyItem.class);
        folderItems = folder.findViewById(R.id.myItemList);
        // The folder starts with two items. Waiting for exactly 2 makes sure child 0 is bound
        // before it is tapped.
        waitUntil(() -> folderItems.getAdapter().getItemCount() == 2);
        tap(folderItems.getChildAt(0));
        info = opened(EvvanexListItemInfo.class);
    }

    /** The host's part: the finished screen's result goes back to the screen that started it. */
    private static void returnResult(Activity from, Activity to) {
        // A result is taken only from a screen that has called finish, so a test cannot pass one
        // on from a screen that is still live.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private void waitVisible(int id) {
        // The detail screen reveals its layouts after server replies, so callers poll instead of
        // reading the visibility once.
        waitUntil(() -> info.findViewById(id).getVisibility() == View.VISIBLE);
    }

    @Test
    public void itemDetailShowsCountsRelatedItemsAndOpensShopPage() {
        openDetail();
        assertEquals("#Linen pants #summer #linen", text(info, R.id.itemTag));
        assertEquals("Brooklyn Denim", text(info, R.id.itemShopName));
        assertEquals("1", text(info, R.id.itemFavoriteCount));
        GridViewWithHeaderAndFooter related = info.findViewById(R.id.evvanexInfoList);
        // 태그를 함께 가진 #Canvas sneakers, #Linen shirt
        waitFrames(() -> related.getAdapter().getCount() == 2 + 2);
        waitVisible(R.id.relationItemBar);
        // The adapter count is two more than the related items, and getItem(2) is the first
        // related item, so positions 0 and 1 hold other rows.
        assertEquals("#Canvas sneakers #summer #sneakers", ((ProductInfo) related.getAdapter().getItem(2)).getItemName());

        info.findViewById(R.id.evvanexBtn).performClick();
        EvvanexPage page = opened(EvvanexPage.class);
        assertEquals("http://brooklyndenim.example/item/4", page.getIntent().getStringExtra("url"));
    }

    @Test
    public void likeButtonUnlikesThenOpensSaveToLikeAgain() {
        openDetail();
        // The first tap removes the existing like. The notice shows and the count falls from 1 to
        // 0, and after a 2.1 s idle the notice is gone again.
        info.findViewById(R.id.evvanexLikeItemBtn).performClick();
        waitVisible(R.id.removeLikeItemLayout);
        waitUntil(() -> text(info, R.id.itemFavoriteCount).equals("0"));
        idleFor(2100);
        assertEquals(View.GONE, info.findViewById(R.id.removeLikeItemLayout).getVisibility());

        // With the item no longer liked, the same button opens the save screen instead, carrying
        // the ProductInfo in update mode.
        info.findViewById(R.id.evvanexLikeItemBtn).performClick();
        EvvanexSaveItem save = opened(EvvanexSaveItem.class);
        assertEquals("update", ((ProductInfo) save.getIntent().getSerializableExtra("saveItem")).getMode());
        // Backing out finishes the detail screen. Its result, handed to the folder, makes the
        // folder reload with one item instead of two.
        info.onBackPressed();
        returnResult(info, folder);
        waitUntil(() -> folderItems.getAdapter().getItemCount() == 1);
    }

    @Test
    public void moveToAnotherFolderLikesTheItemThere() {
        openDetail();
        info.findViewById(R.id.evvanexMoveItemBtn).performClick();
        EvvanexSaveItem save = opened(EvvanexSaveItem.class);
        ListView folders = save.findViewById(R.id.saveList);
        // The save list holds one row ahead of the two folders, so a count of 3 means the folders
        // have arrived.
        waitUntil(() -> folders.getAdapter().getCount() == 1 + 2);
        idleFor(100);
        folders.performItemClick(folders.getChildAt(2), 2, 2);   // "Bags"
        // Picking a folder finishes the save screen. Its result makes the detail screen show the
        // added-like notice and bring the count back to 1.
        waitUntil(save::isFinishing);
        returnResult(save, info);
        waitVisible(R.id.addLikeItemLayout);
        waitUntil(() -> text(info, R.id.itemFavoriteCount).equals("1"));

        info.findViewById(R.id.infoBackBtn).performClick();
        returnResult(info, folder);
        waitUntil(() -> folderItems.getAdapter().getItemCount() == 1);
    }

    @Test
    public void reportFromMenuWithAReasonShowsTheNotice() {
        openDetail();
        // The menu's report button closes the menu and opens the reasons dialog. Picking a reason
        // closes that dialog and shows a notice that hides itself within about two seconds.
        info.findViewById(R.id.itemInfoMenuBtn).performClick();
        Dialog menu = dialog();
        click(menu, R.id.itemReportBtn);
        Dialog reasons = dialog();
        assertEquals(false, menu.isShowing());
        click(reasons, R.id.lewdImageBtn);
        waitVisible(R.id.reportLayout);
        assertEquals(false, reasons.isShowing());
        idleFor(2100);
        assertEquals(View.GONE, info.findViewById(R.id.reportLayout).getVisibility());
    }

    @Test
    public void relatedItemMissingAFieldIsNotListed() throws Exception {
        // The adapter is built on the application context without a screen, so only addItem's
        // filtering is under test. An entry with only an id and a name is skipped.
        ItemListAdapter related = new ItemListAdapter(RuntimeEnvironment.getApplication());
        related.addItem(new JSONObject("{item_id:9,item_name:'#Scarf #wool'}"), new JSONArray());
        assertEquals(0, related.getCount());
    }
}
