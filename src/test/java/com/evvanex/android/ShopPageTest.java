package com.evvanex.android;

import static com.evvanex.android.FilterTest.deliver;
import static com.evvanex.android.FilterTest.fragment;
import static com.evvanex.android.FilterTest.shopNames;
import static com.evvanex.android.FilterTest.startSignedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.evvanex.android.activity.EvvanexMenu;
import com.evvanex.android.activity.evvanex.EvvanexListShop;
import com.evvanex.android.activity.evvanex.EvvanexPage;
import com.evvanex.android.activity.evvanex.EvvanexSaveItem;
import com.evvanex.android.model.AccountInfo;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Config(shadows = ShopPageTest.SizedWebView.class)
public class ShopPageTest extends AppTestBase {

    /** Host part: Robolectric's WebView engine leaves it 0x0; here it takes its layout size as a device's does. */
    @Implements(WebView.class)
    public static class SizedWebView extends ShadowWebView {
        @RealObject private WebView view;

        @Implementation
        protected void onMeasure(int w, int h) {
            reflector(ViewSize.class, view).onMeasure(w, h);
        }

        @Implementation
        protected boolean setFrame(int l, int t, int r, int b) {
            return reflector(ViewSize.class, view).setFrame(l, t, r, b);
        }
    }

    @ForType(View.class)
    interface ViewSize {
        @Direct void onMeasure(int w, int h);

        @Direct boolean setFrame(int l, int t, int r, int b);
    }

    /** The main screen's shop list; its first row (Seoul Closet, user 1's favorite) opens the shop page, loaded. */
    private EvvanexPage openSeoulCloset() {
        EvvanexMenu menu = startSignedIn();
        final EvvanexListShop list = fragment(menu.getSupportFragmentManager(), EvvanexListShop.class);
        waitUntil(() -> shopNames(list).size() == 7);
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
        Object bridge = shadowOf((WebView) page.findViewById(R.id.shopPage)).getJavascriptInterface("SendText");
        java.lang.reflect.Method m = bridge.getClass().getMethod("setMessage", String.class, String.class, int.class, int.class);
        m.setAccessible(true);
        m.invoke(bridge, text, type, 10, 10);
        idleFor(10);
    }

    static int folderPosition(AdapterView<?> list, int magazineId) {
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof AccountInfo && ((AccountInfo) row).getMagazineId() == magazineId) return i;
        }
        return -1;
    }

    @Test
    public void capturedProductWithPickedTagsIsSavedIntoFolderWithItsUploadedImage() throws Exception {
        EvvanexPage page = openSeoulCloset();
        page.findViewById(R.id.heartBtn).performClick();
        idleFor(510);
        CropImageActivity crop = opened(CropImageActivity.class);
        ViewGroup cropLayout = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        cropLayout.getChildAt(1).performClick();
        deliver(page, crop);
        assertEquals(View.VISIBLE, page.findViewById(R.id.regBtn).getVisibility());

        pageSends(page, "Linen", "tag");
        pageSends(page, "Shirt", "tag");
        page.findViewById(R.id.regBtn).performClick();
        EvvanexSaveItem save = opened(EvvanexSaveItem.class);
        assertEquals("#Linen #Shirt ", ((TextView) save.findViewById(R.id.tagText)).getText().toString());
        final AdapterView<?> folders = save.findViewById(R.id.saveList);
        waitUntil(() -> folderPosition(folders, 2) > 0);
        int bags = folderPosition(folders, 2);
        folders.performItemClick(null, bags, bags);
        waitUntil(save::isFinishing);
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(TransferService.class, upload).create().startCommand(0, 1);
        deliver(page, save);
        assertEquals(View.VISIBLE, page.findViewById(R.id.addResultLayout).getVisibility());
    }
}
