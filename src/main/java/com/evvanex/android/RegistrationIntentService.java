/*
 * Fetches a GCM registration token on the IntentService worker thread and subscribes it to each
 * topic in topics. It records success or failure in default SharedPreferences under
 * "sentTokenToServer". Either way, it then sends a local "registrationComplete" broadcast.
 */
package com.evvanex.android;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    private static final String[] topics = {"global"};

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    private void sendRegistrationToServer(String token) {
        // No-op: the token is not sent anywhere.
    }
    /**
     * Each topic name gets the "/topics/" prefix, so "global" is subscribed as "/topics/global".
     * An IOException stops the loop and is handled by onHandleIntent's catch.
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : topics) {
            pubSub.subscribe(token, "/topics/"+topic, null);
        }
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // A blocking network call, which is allowed here because onHandleIntent does not run
            // on the main thread.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            Log.i("RegIntentService", "GCM Registration Token received");

            sendRegistrationToServer(token);
            subscribeTopics(token);

            // Set to true only if the token fetch and every subscription finished. Any exception
            // in the try sets it to false instead.
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            Log.d("RegIntentService", "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }

        // Sent after both success and failure, so a receiver reads sentTokenToServer to tell which
        // happened.
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
