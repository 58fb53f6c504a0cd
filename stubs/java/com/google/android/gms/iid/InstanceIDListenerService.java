// Stand-in for Play services' InstanceIDListenerService: starting the service refreshes the token
// (the stored one is dropped, so the next getToken makes a new one) and calls onTokenRefresh.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class InstanceIDListenerService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        getSharedPreferences(InstanceID.PREFS, MODE_PRIVATE).edit().remove("token").commit();
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
