// Stand-in for Google Analytics (Play services): one tracker per app, nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {
    private static final GoogleAnalytics instance = new GoogleAnalytics();
    private final Tracker tracker = new Tracker();

    public static GoogleAnalytics getInstance(Context context) {
        return instance;
    }

    /** Every configuration gets the app's one tracker, so its screen list holds all screens sent. */
    public Tracker newTracker(int configResId) {
        return tracker;
    }

    public void reportActivityStart(Activity activity) {
    }

    public void reportActivityStop(Activity activity) {
    }
}
