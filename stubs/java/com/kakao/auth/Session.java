// Stand-in for the Kakao SDK's Session: open() opens it at once with a fresh random access token
// and tells the added callbacks. It stays open until the next app start (KakaoSDK.init).
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {
    private static final Session current = new Session();
    private final List<ISessionCallback> callbacks = new ArrayList<>();
    private String accessToken;

    public static Session getCurrentSession() {
        return current;
    }

    public void addCallback(ISessionCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Reports whether a session is open. An open one is announced to the callbacks again, as the
     * SDK does on an implicit open, after the caller's current step (posted to the main looper).
     */
    public boolean checkAndImplicitOpen() {
        if (accessToken == null) return false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyOpened();
            }
        });
        return true;
    }

    /**
     * The auth type and activity are ignored and no Kakao login screen is shown.
     */
    public void open(AuthType authType, Activity activity) {
        accessToken = UUID.randomUUID().toString();
        notifyOpened();
    }

    /** A new app start: no session, no screens listening. */
    void reset() {
        accessToken = null;
        callbacks.clear();
    }

    /** The stand-in starts no activity, so no result is Kakao's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public String getAccessToken() {
        return accessToken;
    }

    private void notifyOpened() {
        for (ISessionCallback callback : new ArrayList<>(callbacks)) callback.onSessionOpened();
    }
}
