/*
 * Groups helpers that need a Context: dp to pixel conversion, the ordered country list saved in
 * preferences, capturing a WebView as a PNG and returning its file Uri, and the script that turns
 * taps in a page into callbacks. captureWebView writes the file before building the Uri, and every
 * capture writes the same path, so each one replaces the last.
 */
package com.evvanex.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.webkit.WebView;

import com.evvanex.android.CountryTables;
import com.evvanex.android.GlobalApplication;
import com.evvanex.android.lib.PreferenceStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Screen helpers: dp sizes, the user's country list, the shop-page script and the one screenshot
 * file (evvanexScreenshotSharing.png in the external cache) that EvvanexSaveItem uploads.
 */
public class ScreenHelper {
    private final Context context;

    public ScreenHelper(Context context) {
        this.context = context;
    }

    public int dpToPx(int dp) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 is 15 px, and 3 dp at 1.5 (4.5)
        // becomes 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public String getLanguageCode(PreferenceStore prefs) {
        return GlobalApplication.getUserLanguageCode(prefs);
    }

    /**
     * Stores USER_COUNTRY_LIST: the three-letter codes of the user's region first (in its map's
     * order), then the other regions in the order of its regionsExcept list. A country in the etc
     * group or in no table gets regionGroups as it is.
     */
    public void storeCountryList(PreferenceStore prefs) {
        // The stored country code goes through countryCodes, then to its region's map; a code
        // missing from either table gives null here and ends in the else branch.
        String code = CountryTables.countryCodes.get(GlobalApplication.getUserCountryCode(prefs));
        LinkedHashMap<String, String> region = CountryTables.countryToRegion.get(code);
        ArrayList<LinkedHashMap<String, String>> others;
        // Regions are matched by identity (==), so region must be one of these exact map objects
        // from CountryTables, not an equal copy.
        if (region == CountryTables.asiaCountries) others = CountryTables.regionsExceptAsia;
        else if (region == CountryTables.americaCountries) others = CountryTables.regionsExceptAmerica;
        else if (region == CountryTables.europeCountries) others = CountryTables.regionsExceptEurope;
        else if (region == CountryTables.oceaniaCountries) others = CountryTables.regionsExceptOceania;
        else {
            // Clearing region stops the etc group's own map from being added first, so the list
            // comes only from regionGroups.
            region = null;
            others = CountryTables.regionGroups;
        }
        ArrayList<String> countries = new ArrayList<String>();
        // Each LinkedHashMap's values() keeps insertion order, so the saved list follows table
        // order; a code found in two maps is added twice.
        if (region != null) countries.addAll(region.values());
        for (LinkedHashMap<String, String> group : others) {
            countries.addAll(group.values());
        }
        GlobalApplication.setUserCountryList(prefs, countries);
    }

    /**
     * Called at start after storeCountryList. No screen reads anything it could store, so it does nothing.
     */
    public void storeShopData(PreferenceStore prefs) {
    }

    /**
     * Draws the visible part of the page into the screenshot file.
     */
    public Uri captureWebView(WebView webView) {
        // The bitmap takes the view's current size; a view not yet laid out has a zero size, and
        // createBitmap throws on a zero dimension.
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
        webView.draw(new Canvas(bitmap));
        // saveBitmap only prints write errors, so a Uri is returned whether or not the write
        // succeeded.
        saveBitmap(bitmap);
        return createImageUri();
    }

    public void saveBitmap(Bitmap bitmap) {
        // Opening the stream truncates the earlier screenshot at this path, and try-with-resources
        // closes it even when compress fails; PNG is lossless, so the quality 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(imageFile())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Uri createImageUri() {
        return Uri.fromFile(imageFile());
    }

    private File imageFile() {
        // Every capture and every Uri use this one name, so a new capture overwrites the previous
        // file.
        return new File(context.getExternalCacheDir(), "evvanexScreenshotSharing.png");
    }

    /**
     * Injected into shop pages as a javascript: URL. setEvvanexType('img'|'tag'|'none') picks what
     * a tap sends to SendText.setMessage(text, type, x, y): an image's src, an element's text, or
     * nothing (the tap then works as usual).
     */
    public String getScript() {
        // The click listener is registered in the capture phase (last argument true), so it runs
        // before the page's own handlers and, when it finds a value, cancels the default action
        // and stops propagation, so a link around the image does not open. The mode starts as
        // 'img'; an empty or whitespace text in 'tag' mode, or a non-IMG target in 'img' mode,
        // lets the tap through. x and y are rounded viewport (client) coordinates.
        return "(function(){var type='img';"
                + "window.setEvvanexType=function(t){type=t;};"
                + "document.addEventListener('click',function(e){var t=e.target,v='';"
                + "if(type=='img'&&t.tagName=='IMG')v=t.src;"
                + "else if(type=='tag')v=(t.innerText||t.textContent||'').trim();"
                + "if(!v)return;e.preventDefault();e.stopPropagation();"
                + "SendText.setMessage(v,type,Math.round(e.clientX),Math.round(e.clientY));},true);})()";
    }
}
