/*
 * Checks the user's folders: creating one, the name length rules, opening a folder, renaming,
 * deleting, the server errors for another user's folder, and that an item row missing a field is
 * dropped. Each test starts from the two seeded folders, drives dialogs through inherited helpers
 * and polls folders(), which turns the grid's folder rows into one string to compare.
 */
package com.evvanex.android;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.evvanex.android.activity.EvvanexMenu;
import com.evvanex.android.activity.evvanex.EvvanexListItemInfo;
import com.evvanex.android.activity.my.MyItem;
import com.evvanex.android.adapter.ItemRecyclerAdapter;
import com.evvanex.android.model.FolderInfo;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FolderTest extends SignedInTest {

    /**
     * Set by openMyFolders, which every test calls before using it or grid.
     */
    private EvvanexMenu menu;
    private GridViewWithHeaderAndFooter grid;

    /** The folder rows as "name count|...". */
    private String folders() {
        StringBuilder s = new StringBuilder();
        ListAdapter a = grid.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Other rows are skipped, so only folders appear in the string.
            if (a.getItem(i) instanceof FolderInfo) {
                FolderInfo f = (FolderInfo) a.getItem(i);
                // The separator is added only once something has been written, so the seed reads
                // "Summer picks 2|Bags 1".
                s.append(s.length() > 0 ? "|" : "").append(f.getMagazineName()).append(' ').append(f.getItemCount());
            }
        }
        return s.toString();
    }

    private void openMyFolders() {
        menu = mainScreenOnTab(2);
        grid = menu.findViewById(R.id.myFolderList);
        // Waiting for the seeded folders first lets every later string comparison start from a
        // known list.
        waitUntil(() -> folders().equals("Summer picks 2|Bags 1"));
    }

    private Dialog newFolderDialog(String name) {
        menu.findViewById(R.id.myFolderSetBtn).performClick();
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.magazineName)).setText(name);
        click(d, R.id.magazineReg);
        return d;
    }

    /** Touches the folder's cell; the grid's header row takes the first three cells. */
    private MyItem openFolder(int index) {
        // Lets pending looper work finish so the grid has child views to click.
        idleFor(100);
        // getChildAt counts only visible children, so the first visible position is subtracted:
        // index 1 with nothing scrolled clicks child 4 at position 4, with id 0.
        grid.performItemClick(grid.getChildAt(3 + index - grid.getFirstVisiblePosition()), 3 + index, 0);
        return opened(MyItem.class);
    }

    private RecyclerView items(MyItem folder) {
        RecyclerView list = folder.findViewById(R.id.myItemList);
        return list;
    }

    @Test
    public void myFoldersCreateOneThenOpenIt() {
        openMyFolders();
        Dialog d = newFolderDialog("Shoes");
        // The new folder is added after the seeded ones with 0 items, the dialog closes and the
        // header count follows.
        waitUntil(() -> folders().equals("Summer picks 2|Bags 1|Shoes 0"));
        assertEquals(false, d.isShowing());
        waitUntil(() -> text(menu, R.id.myFolderCount).equals("3"));
        MyItem folder = openFolder(0);
        // Index 0 is Summer picks, whose name becomes the folder screen's title.
        assertEquals("Summer picks", text(folder, R.id.myItemTitle));
    }

    @Test
    public void newFolderNameMustBeOneToNineteenCharacters() {
        openMyFolders();
        Dialog d = newFolderDialog("");
        // An empty name gets one message and a 20-character name another; the dialog stays open
        // each time.
        assertEquals(menu.getString(R.string.my_folder_list_3), toast());
        ((EditText) d.findViewById(R.id.magazineName)).setText("12345678901234567890");
        click(d, R.id.magazineReg);
        assertEquals(menu.getString(R.string.my_folder_list_4), toast());
        assertEquals(true, d.isShowing());
        // Half a second of looper time lets any request from the refused names land before the
        // list is compared unchanged.
        idleFor(500);
        assertEquals("Summer picks 2|Bags 1", folders());
    }

    @Test
    public void folderShowsItsItemsRenamesAndOpensItemDetail() {
        openMyFolders();
        MyItem folder = openFolder(0);
        RecyclerView list = items(folder);
        // The folder screen loads its two items asynchronously.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        folder.findViewById(R.id.myItemSetBtn).performClick();
        click(dialog(), R.id.magazineModNameBtn);
        Dialog mod = dialog();
        ((EditText) mod.findViewById(R.id.magazineName)).setText("");
        click(mod, R.id.magazineReg);
        // An empty rename is refused with the same message as an empty new name, and the dialog
        // stays for a retry.
        assertEquals(folder.getString(R.string.my_folder_list_3), toast());
        ((EditText) mod.findViewById(R.id.magazineName)).setText("Linen");
        click(mod, R.id.magazineReg);
        waitUntil(() -> text(folder, R.id.myItemTitle).equals("Linen"));
        // Pausing and resuming the menu makes the folder grid reload, so the new name shows there
        // too.
        menuCtl.pause().resume();
        waitUntil(() -> folders().equals("Linen 2|Bags 1"));

        // Opening an item from the folder shows its detail screen with the move button visible.
        tap(list.getChildAt(0));
        EvvanexListItemInfo info = opened(EvvanexListItemInfo.class);
        assertEquals("#Linen pants #summer #linen", text(info, R.id.itemTag));
        assertEquals(View.VISIBLE, info.findViewById(R.id.evvanexMoveItemBtn).getVisibility());
    }

    @Test
    public void deletingAFolderClosesItAndDropsItFromMyFolders() {
        openMyFolders();
        // Index 1 is Bags; once deleted its screen closes, and the grid, reloaded on resume, keeps
        // only Summer picks.
        MyItem folder = openFolder(1);
        folder.findViewById(R.id.myItemSetBtn).performClick();
        click(dialog(), R.id.magazineModDelBtn);
        click(dialog(), R.id.magazineDel);
        waitUntil(folder::isFinishing);
        menuCtl.pause().resume();
        waitUntil(() -> folders().equals("Summer picks 2"));
    }

    @Test
    public void changingAnotherUsersFolderShowsTheServerError() {
        openMyFolders();
        // Folder 3 is not user 1's, so its screen is built directly from the id and name extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyItem.class)
                .putExtra("folderId", 3).putExtra("folderName", "Wishlist");
        MyItem folder = Robolectric.buildActivity(MyItem.class, intent).setup().get();
        folder.findViewById(R.id.myItemSetBtn).performClick();
        click(dialog(), R.id.magazineModNameBtn);
        Dialog mod = dialog();
        ((EditText) mod.findViewById(R.id.magazineName)).setText("Mine now");
        click(mod, R.id.magazineReg);
        // The server's error text is shown unchanged as the toast, and the title keeps the old
        // name.
        waitUntil(() -> "not your magazine 3".equals(toast()));
        assertEquals("Wishlist", text(folder, R.id.myItemTitle));
        // Closed by hand so the dialogs opened next are the ones clicked.
        mod.dismiss();
        folder.findViewById(R.id.myItemSetBtn).performClick();
        click(dialog(), R.id.magazineModDelBtn);
        click(dialog(), R.id.magazineDel);
        // A refused delete shows my_folder_del and leaves the screen open.
        waitUntil(() -> folder.getString(R.string.my_folder_del).equals(toast()));
        assertEquals(false, folder.isFinishing());
    }

    @Test
    public void folderItemMissingAFieldIsNotListed() throws Exception {
        // The adapter is built alone with no screen; the item JSON carries only an id and a name,
        // so addItem leaves it out and the count stays 0.
        ItemRecyclerAdapter items = new ItemRecyclerAdapter(RuntimeEnvironment.getApplication());
        items.addItem(new JSONObject("{item:{item_id:9,item_name:'#Scarf #wool'},tag:[]}"), "my");
        assertEquals(0, items.getItemCount());
    }
}
