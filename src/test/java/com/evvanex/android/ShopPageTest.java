/*
 * Robolectric tests of the shop page screen. Each test signs in through FilterTest's helpers and
 * opens the shop page from the first row of the main screen's shop list. It then plays the WebView
 * engine's part by hand, firing load callbacks, JavaScript bridge calls and certificate errors,
 * and checks what the page, the save screen and the folder tab do in reply. Activities started by
 * the app are picked up with opened(), and results go back to the starting screen with deliver().
 * The menu field is filled when a test signs in, and openFolder needs it, so a test must sign in
 * before its first openFolder call.
 */
package com.evvanex.android;

import static com.evvanex.android.FilterTest.deliver;
import static com.evvanex.android.FilterTest.fragment;
import static com.evvanex.android.FilterTest.shopNames;
import static com.evvanex.android.FilterTest.startSignedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.evvanex.android.activity.EvvanexMenu;
import com.evvanex.android.activity.evvanex.EvvanexListShop;
import com.evvanex.android.activity.evvanex.EvvanexPage;
import com.evvanex.android.activity.evvanex.EvvanexSaveItem;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.evvanex.android.activity.evvanex.EvvanexListItemInfo;
import com.evvanex.android.activity.my.MyFolderFragment;
import com.evvanex.android.activity.my.MyItem;
import com.evvanex.android.adapter.ItemRecyclerAdapter;
import com.evvanex.android.model.FolderInfo;
import com.evvanex.android.model.ShopInfo;
import com.evvanex.android.model.ProductInfo;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Every test in this class runs with SizedWebView in place of the default WebView shadow, so the
 * shop page's WebView gets a real layout size.
 */
@Config(shadows = ShopPageTest.SizedWebView.class)
public class ShopPageTest extends AppTestBase {

    /** Host part: Robolectric's WebView engine leaves it 0x0; here it takes its layout size as a device's does. */
    @Implements(WebView.class)
    public static class SizedWebView extends ShadowWebView {
        /**
         * The WebView this shadow stands for, handed in by Robolectric so the reflector calls
         * below can reach its View methods.
         */
        @RealObject private WebView view;

        @Implementation
        protected void onMeasure(int w, int h) {
            // Calls View's own onMeasure on the WebView, bypassing the shadow, so the measured
            // size follows the parent's measure spec as for any plain View.
            reflector(ViewSize.class, view).onMeasure(w, h);
        }

        @Implementation
        protected boolean setFrame(int l, int t, int r, int b) {
            // Runs View's real setFrame, so after layout the WebView's getWidth and getHeight
            // report its bounds instead of staying 0.
            return reflector(ViewSize.class, view).setFrame(l, t, r, b);
        }
    }

    @ForType(View.class)
    interface ViewSize {
        @Direct void onMeasure(int w, int h);

        @Direct boolean setFrame(int l, int t, int r, int b);
    }

    /** The main screen's shop list; its first row (Seoul Closet, user 1's favorite) opens the shop page, loaded. */
    private EvvanexMenu menu;

    /**
     * Signs in and sets menu, which openFolder later relies on. The page's URL is checked before
     * the two load callbacks are fired with that same URL, started before finished, as the engine
     * would send them.
     */
    private EvvanexPage openSeoulCloset() {
        menu = startSignedIn();
        final EvvanexListShop list = fragment(menu.getSupportFragmentManager(), EvvanexListShop.class);
        // 7 is the full shop count of the seed data. Waiting for it means the rows are bound
        // before a row button is looked up.
        waitUntil(() -> shopNames(list).size() == 7);
        // findViewById returns the first match in depth-first order, which is the first row's
        // button.
        list.getView().findViewById(R.id.shopMoveBtn).performClick();
        EvvanexPage page = opened(EvvanexPage.class);
        // The WebView engine's part: the page starts and finishes loading.
        WebView view = page.findViewById(R.id.shopPage);
        ShadowWebView web = shadowOf(view);
        assertEquals("http://seoulcloset.example/", web.getLastLoadedUrl());
        web.getWebViewClient().onPageStarted(view, web.getLastLoadedUrl(), null);
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
        return page;
    }

    /** What the page script does for a tap: calls the SendText object the page registered. */
    private static void pageSends(EvvanexPage page, String text, String type) throws Exception {
        // Fetches the object the page registered with addJavascriptInterface under the name
        // "SendText". This is only non-null once the page has set itself up in onCreate.
        Object bridge = shadowOf((WebView) page.findViewById(R.id.shopPage)).getJavascriptInterface("SendText");
        // The bridge's class is not on the test's compile path, so setMessage(String, String, int,
        // int) is found by reflection. Both int arguments are passed as 10.
        java.lang.reflect.Method m = bridge.getClass().getMethod("setMessage", String.class, String.class, int.class, int.class);
        // Lets invoke succeed even when the bridge's class itself is not public; getMethod alone
        // would still fail with IllegalAccessException then.
        m.setAccessible(true);
        m.invoke(bridge, text, type, 10, 10);
        // Gives the page its reaction time before the caller checks buttons or extras.
        idleFor(10);
    }

    /**
     * Linear scan of the adapter. It returns the first row holding a FolderInfo with this magazine
     * id, or -1 when none does, and skips rows of other types. Callers test "> 0", which both
     * waits for the folder to load and excludes row 0.
     */
    static int folderPosition(AdapterView<?> list, int magazineId) {
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof FolderInfo && ((FolderInfo) row).getMagazineId() == magazineId) return i;
        }
        return -1;
    }

    @Test
    public void capturedProductWithPickedTagsIsSavedIntoFolderWithItsUploadedImage() throws Exception {
        // The flow is: capture, then crop, then tags from the page, then the save screen, then a
        // folder choice, then the upload, and finally the result shown on the page and in the
        // folder tab.
        EvvanexPage page = openSeoulCloset();
        page.findViewById(R.id.heartBtn).performClick();
        idleFor(510);
        CropImageActivity crop = opened(CropImageActivity.class);
        ViewGroup cropLayout = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        // Taps the second child of the crop screen's root layout to end cropping. deliver then
        // returns that outcome to the page, after which the register button must be showing.
        cropLayout.getChildAt(1).performClick();
        deliver(page, crop);
        assertEquals(View.VISIBLE, page.findViewById(R.id.regBtn).getVisibility());

        // Two tag messages go through the bridge. The save screen shows them in the order they
        // were sent, each as "#" plus the tag plus a space.
        pageSends(page, "Linen", "tag");
        pageSends(page, "Shirt", "tag");
        page.findViewById(R.id.regBtn).performClick();
        EvvanexSaveItem save = opened(EvvanexSaveItem.class);
        assertEquals("#Linen #Shirt ", ((TextView) save.findViewById(R.id.tagText)).getText().toString());
        final AdapterView<?> folders = save.findViewById(R.id.saveList);
        waitUntil(() -> folderPosition(folders, 2) > 0);
        int bags = folderPosition(folders, 2);
        // position and id are both passed as the row index, matching what a ListView row click
        // gives for this adapter.
        folders.performItemClick(null, bags, bags);
        waitUntil(save::isFinishing);
        // The screenshot file is read before the upload runs, so the bytes S3 serves later can be
        // compared with exactly what was saved.
        byte[] png = Files.readAllBytes(new File(save.getExternalCacheDir(), "evvanexScreenshotSharing.png").toPath());
        // The save step starts TransferService, and Robolectric only records that start. The
        // recorded intent is taken here and the service is built and run by hand with startId 1,
        // so the upload actually happens.
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(TransferService.class, upload).create().startCommand(0, 1);
        deliver(page, save);
        assertEquals(View.VISIBLE, page.findViewById(R.id.addResultLayout).getVisibility());

        // The folder tab lists the item with the image at its S3 URL, which serves the uploaded bytes.
        RecyclerView items = openFolder(2).findViewById(R.id.myItemList);
        waitUntil(() -> items.getAdapter().getItemCount() == 2);
        // Folder 2 ends up with two items, the seed one with id 3 and the new one. If row 0 has id
        // 3, then at = 1, otherwise at = 0.
        int at = ((ItemRecyclerAdapter) items.getAdapter()).getItem(0).getItemId() == 3 ? 1 : 0;
        ProductInfo saved = ((ItemRecyclerAdapter) items.getAdapter()).getItem(at);
        // The URL itself is the assertion message, so a mismatch prints it. The path segments 1
        // and 2 come from the user id and folder id.
        assertTrue(saved.getMainImage(), saved.getMainImage().matches(
                "https://s3\\.ap-northeast-2\\.amazonaws\\.com/evvanex/item/1/2/1_2_\\d+\\.png"));
        // s3() gives null until the object exists, and Arrays.equals with null is false, so this
        // polls until the upload has finished and served the same bytes.
        waitUntil(() -> Arrays.equals(png, s3(saved.getMainImage())));
        // The rows may have been drawn before the upload ended (Glide then shows the placeholder): draw again.
        items.getAdapter().notifyDataSetChanged();
        // Redraw the rows, then wait until the row at "at" shows a real bitmap instead of the
        // placeholder.
        waitUntil(() -> shown(items.getLayoutManager().findViewByPosition(at).findViewById(R.id.evvanexItemImage)) != null);
        tap(items, at);
        // Tapping the row opens the item detail, whose main image must also load from the uploaded
        // object.
        EvvanexListItemInfo info = opened(EvvanexListItemInfo.class);
        waitUntil(() -> shown(info.findViewById(R.id.itemMainImg)) != null);
    }

    /** What the S3 stand-in serves at this URL (null for none): the upload may still be running. */
    static byte[] s3(String url) {
        // Any IOException, such as an error status before the object exists, becomes null, so the
        // waitUntil loops keep polling instead of failing.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    /** The bitmap Glide put into the view (through its cross-fade), null while the placeholder shows. */
    static Bitmap shown(ImageView view) {
        // Glide's cross-fade wraps old and new images in a TransitionDrawable. Layer 1 is the
        // incoming image, and getCurrent unwraps any state-dependent drawable. Anything else, a
        // placeholder included, gives null.
        Drawable d = view.getDrawable();
        if (d instanceof TransitionDrawable) d = ((TransitionDrawable) d).getDrawable(1).getCurrent();
        return d instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) d).getBitmap() : null;
    }

    /** The main screen's folder tab; the folder's row opens it. */
    private MyItem openFolder(int magazineId) {
        ((ViewPager) menu.findViewById(R.id.pager)).setCurrentItem(2);
        // Needs menu to be set. Switching the pager to page 2 makes the folder fragment's grid
        // available.
        GridView grid = fragment(menu.getSupportFragmentManager(), MyFolderFragment.class).getView().findViewById(R.id.myFolderList);
        // The folder must be loaded past row 0, and the grid must have laid out child views, since
        // the click below passes the row's child view.
        waitUntil(() -> folderPosition(grid, magazineId) > 0 && grid.getChildCount() > 3);
        int p = folderPosition(grid, magazineId);
        // The child index is the adapter position minus the first visible position; for example p
        // = 4 with first visible 0 gives child 4. A row scrolled out of view would give a null
        // view.
        grid.performItemClick(grid.getChildAt(p - grid.getFirstVisiblePosition()), p, p);
        return opened(MyItem.class);
    }

    /** A finger tap on a RecyclerView row (RecyclerItemClickListener reads touches). */
    static void tap(RecyclerView list, int position) {
        // Waits until the row has a laid-out view, since an unbound position has no coordinates to
        // touch.
        waitUntil(() -> list.getLayoutManager().findViewByPosition(position) != null);
        View row = list.getLayoutManager().findViewByPosition(position);
        // getLeft and getTop are relative to the RecyclerView, the same frame its
        // dispatchTouchEvent expects, so this is the row's centre.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up share downTime t, with the up 50 ms later at the same point, so the touch
        // reads as a tap rather than a drag or a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Gives the listener's posted work time to run, so the opened activity can be fetched
        // right after.
        idleFor(10);
    }

    @Test
    public void pageButtonsGoBackReloadOpenTheBrowserCloseAndToggleTheStoredShopFavorite() {
        EvvanexPage page = openSeoulCloset();
        WebView view = page.findViewById(R.id.shopPage);
        ShadowWebView web = shadowOf(view);
        // A link in the page: the app loads it, the engine keeps both pages in its history.
        web.pushEntryToHistory(view.getUrl());
        // The app's client is given the link, and its choice to load it shows up as the shadow's
        // last loaded URL.
        web.getWebViewClient().shouldOverrideUrlLoading(view, "http://seoulcloset.example/item/1");
        web.pushEntryToHistory(web.getLastLoadedUrl());
        assertEquals("http://seoulcloset.example/item/1", view.getUrl());
        page.findViewById(R.id.evvanexBackBtn).performClick();
        assertEquals("http://seoulcloset.example/", view.getUrl());
        page.findViewById(R.id.evvanexRefreshBtn).performClick();
        assertEquals(1, web.getReloadInvocations());
        page.findViewById(R.id.evvanexMoveWebBtn).performClick();
        // The browser button must start ACTION_VIEW for the current URL, which after going back is
        // the shop's root.
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://seoulcloset.example/", browser.getDataString());

        // Toggling the bookmark reaches the server before the removal notice shows, hence the
        // wait.
        page.findViewById(R.id.bookMarkBtn).performClick();
        waitUntil(() -> page.findViewById(R.id.removeLikeShopLayout).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.evvanexCloseBtn).performClick();
        EvvanexListShop list = fragment(menu.getSupportFragmentManager(), EvvanexListShop.class);
        // Closing the page hands its result to the main screen, whose list then shows the toggled
        // favorite value.
        deliver(list.getActivity(), page);
        assertEquals("F", favorite(list, "Seoul Closet"));
        // A new start reads the favorite back from the server.
        EvvanexListShop again = fragment(startSignedIn().getSupportFragmentManager(), EvvanexListShop.class);
        waitUntil(() -> shopNames(again).size() == 7);
        assertEquals("F", favorite(again, "Seoul Closet"));
    }

    /**
     * Scans the grid's adapter for the first ShopInfo with this exact name and returns its
     * favorite value, or null when no row matches. A row whose name is null would throw here.
     */
    private static String favorite(EvvanexListShop list, String shop) {
        GridView grid = list.getView().findViewById(R.id.evvanexShopList);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object row = grid.getAdapter().getItem(i);
            if (row instanceof ShopInfo && ((ShopInfo) row).getShopName().equals(shop)) return ((ShopInfo) row).getFavorite();
        }
        return null;
    }

    @Test
    public void detailMovesLikedItemInUpdateModeIntoAFolderCreatedOnTheSaveScreen() {
        // Signs in without the shop page. The item in row 0 of folder 1 is later moved into a
        // folder created on the save screen.
        menu = startSignedIn();
        RecyclerView items = openFolder(1).findViewById(R.id.myItemList);
        waitUntil(() -> items.getAdapter().getItemCount() == 2);
        int itemId = ((ItemRecyclerAdapter) items.getAdapter()).getItem(0).getItemId();
        tap(items, 0);
        EvvanexListItemInfo info = opened(EvvanexListItemInfo.class);
        info.findViewById(R.id.evvanexMoveItemBtn).performClick();
        EvvanexSaveItem save = opened(EvvanexSaveItem.class);
        ListView folders = save.findViewById(R.id.saveList);
        // Waiting for folder 2 confirms the folder list has loaded before row 0 is used.
        waitUntil(() -> folderPosition(folders, 2) > 0);
        // Row 0 of the save list opens the create-folder dialog instead of choosing a folder.
        folders.performItemClick(null, 0, 0);
        Dialog create = ShadowDialog.getLatestDialog();
        // Registering with the name still empty must be refused with the my_folder_list_3 toast,
        // and the dialog stays open for a second try.
        create.findViewById(R.id.magazineReg).performClick();
        assertEquals(save.getString(R.string.my_folder_list_3), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.magazineName)).setText("Keep");
        create.findViewById(R.id.magazineReg).performClick();
        // The new folder appears in the list once the server has answered. Row 0 is excluded by ">
        // 0", as for folderPosition.
        waitUntil(() -> folderNamed(folders, "Keep") > 0);
        int keep = folderNamed(folders, "Keep");
        folders.performItemClick(null, keep, keep);
        waitUntil(save::isFinishing);
        deliver(info, save);
        assertEquals(View.VISIBLE, info.findViewById(R.id.addLikeItemLayout).getVisibility());

        // The new folder's id is assigned by the server, so it is read from its row before the
        // screens change.
        int keepId = ((FolderInfo) folders.getItemAtPosition(keep)).getMagazineId();
        info.findViewById(R.id.infoBackBtn).performClick();
        // Back on the main screen, which resumes as it does on a device.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(menu);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(menu);
        RecyclerView kept = openFolder(keepId).findViewById(R.id.myItemList);
        waitUntil(() -> kept.getAdapter().getItemCount() == 1);
        // The only item in the new folder is the one moved out of folder 1.
        assertEquals(itemId, ((ItemRecyclerAdapter) kept.getAdapter()).getItem(0).getItemId());
    }

    /**
     * Same scan as folderPosition but by name: the first row whose FolderInfo name equals the
     * given name wins, and -1 is returned when none does.
     */
    static int folderNamed(AdapterView<?> list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof FolderInfo && ((FolderInfo) row).getMagazineName().equals(name)) return i;
        }
        return -1;
    }

    /** The engine's handler for one certificate error; it keeps the answer it is given. */
    static class SslAnswer extends SslErrorHandler {
        /**
         * Null until answered; a later answer overwrites an earlier one.
         */
        String given;

        @Override
        public void proceed() {
            given = "proceed";
        }

        @Override
        public void cancel() {
            given = "cancel";
        }
    }

    @Test
    public void everyCertificateErrorIsAnsweredWhileTheDialogShowsOrWhenBackClosesIt() {
        // Checks that every certificate error handler ends with an answer: a second error while
        // the dialog shows, a dialog closed by back, and a positive button press.
        EvvanexPage page = openSeoulCloset();
        WebView view = page.findViewById(R.id.shopPage);
        WebViewClient client = shadowOf(view).getWebViewClient();
        SslAnswer first = new SslAnswer(), second = new SslAnswer(), third = new SslAnswer();
        // The SslError argument is null, so the client's handling must not read it. The first
        // error shows the dialog and leaves the handler unanswered.
        client.onReceivedSslError(view, first, null);
        client.onReceivedSslError(view, second, null);
        // An error arriving while the dialog is up is cancelled at once.
        assertEquals("cancel", second.given);
        // Back closes the dialog; the page must then cancel the handler that dialog was holding.
        ShadowDialog.getLatestDialog().onBackPressed();
        idleFor(10);
        assertEquals("cancel", first.given);
        client.onReceivedSslError(view, third, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
        assertEquals("proceed", third.given);
    }
}
