/*
 * Keeps one process-wide list of opened activities through weak references: add() appends each
 * one, and finishAll() finishes every one still alive and not already finishing, then forgets them
 * all. Both methods lock the single instance, so an add cannot interleave with a finishAll.
 */
package com.evvanex.android.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Remembers the screens that were opened (weakly, so closed ones can be collected) and can finish
 * all that are still open.
 */
public class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();
    /**
     * Weak references never keep an activity alive; an entry whose activity was collected stays
     * here, yielding null, until finishAll clears the list.
     */
    private final ArrayList<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public synchronized void add(Activity activity) {
        activities.add(new WeakReference<Activity>(activity));
    }

    public synchronized void finishAll() {
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // Clearing drops every entry, so a later finishAll only reaches activities added after
        // this call.
        activities.clear();
    }
}
