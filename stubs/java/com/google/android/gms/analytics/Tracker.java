// Stand-in for Google Analytics' Tracker: keeps the names of the screens sent, in order.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final List<String> sentScreens = new ArrayList<>();
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * The hit map is ignored and only the screen name set last is recorded; the real tracker sends
     * the hit's fields.
     */
    public void send(Map<String, String> hit) {
        sentScreens.add(screenName);
    }

    public List<String> getSentScreens() {
        return sentScreens;
    }
}
