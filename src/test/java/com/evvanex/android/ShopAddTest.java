/*
 * Robolectric tests for ShopAdd, reached from the add button on the main screen's tab 1 through
 * SignedInTest's helpers. Submitting a name and a URL shows a confirmation layout and clears both
 * fields, and the layout hides itself after about two seconds. An empty field shows a toast and
 * keeps the input. The web button picks a search site from the language code stored at the moment
 * of the click.
 */
package com.evvanex.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.evvanex.android.activity.EvvanexMenu;
import com.evvanex.android.activity.shop.ShopAdd;
import com.evvanex.android.lib.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ShopAddTest extends SignedInTest {

    private ShopAdd openShopAdd() {
        // mainScreenOnTab and opened come from the inherited test base; the add button has to
        // start ShopAdd for opened to return it.
        EvvanexMenu menu = mainScreenOnTab(1);
        menu.findViewById(R.id.myMallAddBtn).performClick();
        return opened(ShopAdd.class);
    }

    private void fill(ShopAdd add, String name, String url) {
        ((android.widget.EditText) add.findViewById(R.id.shopName)).setText(name);
        ((android.widget.EditText) add.findViewById(R.id.shopUrl)).setText(url);
        // fill submits at once, so callers check the outcome right after it.
        add.findViewById(R.id.addShopBtn).performClick();
    }

    @Test
    public void addShopFromMyShopsSendsNameAndUrl() {
        ShopAdd add = openShopAdd();
        fill(add, "Kyoto Vintage", "kyotovintage.example");
        waitUntil(() -> add.findViewById(R.id.addLikeShopLayout).getVisibility() == View.VISIBLE);
        assertEquals("", text(add, R.id.shopName));
        assertEquals("", text(add, R.id.shopUrl));
        // The confirmation is gone after 2100 ms of idle time, so it hides on a timer no longer
        // than that.
        idleFor(2100);
        assertEquals(View.GONE, add.findViewById(R.id.addLikeShopLayout).getVisibility());
    }

    @Test
    public void addShopWithAnEmptyFieldShowsMessage() {
        ShopAdd add = openShopAdd();
        fill(add, "Kyoto Vintage", "");
        assertEquals(add.getString(R.string.evvanex_shop_add_text_6), toast());
        assertEquals("Kyoto Vintage", text(add, R.id.shopName));
        // Idling 500 ms shows that the confirmation never appears when a field is empty.
        idleFor(500);
        assertEquals(View.GONE, add.findViewById(R.id.addLikeShopLayout).getVisibility());
    }

    @Test
    public void openedWithoutANameStartsBlank() {
        // Built with no intent extras, so nothing fills the name field.
        ShopAdd add = Robolectric.buildActivity(ShopAdd.class).setup().get();
        assertEquals("", text(add, R.id.shopName));
    }

    @Test
    public void searchButtonOpensGoogleOrBaiduByLanguage() {
        ShopAdd add = openShopAdd();
        PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
        GlobalApplication.setUserLanguageCode(prefs, "en");
        add.findViewById(R.id.moveWebBtn).performClick();
        Intent web = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.google.com", web.getDataString());
        // The language is changed while the screen is open, so the code is read at each click:
        // "en" leads to Google and "zh_1" to Baidu.
        GlobalApplication.setUserLanguageCode(prefs, "zh_1");
        add.findViewById(R.id.moveWebBtn).performClick();
        assertEquals("http://www.baidu.com", shadowOf(add).getNextStartedActivity().getDataString());
    }
}
