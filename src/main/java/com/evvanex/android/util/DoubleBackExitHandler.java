/*
 * Tracks the time of the last back press on one activity; each press either finishes it or records
 * itself and shows the message.
 */
package com.evvanex.android.util;

import android.app.Activity;
import android.widget.Toast;

/**
 * Back twice to leave: the first press shows the message, a second press within 2 seconds finishes
 * the activity.
 */
public class DoubleBackExitHandler {
    private static final long EXIT_INTERVAL = 2000;
    private final Activity activity;
    private final String message;
    /**
     * 0 means no press yet, so the very first press can never finish.
     */
    private long lastPressedAt = 0;

    public DoubleBackExitHandler(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // A press more than 2000 ms after the last one counts as a new first press: it restarts
        // the window and shows the message again.
        if (lastPressedAt > 0 && now - lastPressedAt <= EXIT_INTERVAL) {
            activity.finish();
        } else {
            lastPressedAt = now;
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }
}
