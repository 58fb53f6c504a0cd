/*
 * Turns each incoming GCM message into a system notification that opens the Intro screen when
 * tapped, and also shows the message text as a long Toast. onMessageReceived reads the "title" and
 * "message" extras, logs them, and passes both to showNotification whether the sender is a topic
 * or not.
 */
package com.evvanex.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.gcm.GcmListenerService;
import com.evvanex.android.activity.login.Intro;

public class MyGcmListenerService extends GcmListenerService {
    /**
     * Created when the service is constructed, so it is bound to that thread's looper.
     * showNotification posts the Toast through it because a Toast needs a thread with a looper.
     */
    Handler mainHandler = new Handler();
    private void showNotification(final String title,final String message) {
        Intent intent = new Intent(this, Intro.class);
        // Uses request code 0 with FLAG_ONE_SHOT, so this pending intent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification notification = new NotificationCompat.Builder(getApplicationContext())
                .setContentIntent(pendingIntent)
                .setSound(defaultSoundUri)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(title)
                .setVibrate(new long[]{500, 100, 500, 100})
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .build();
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the fixed id 0, so each new message replaces the previous notification instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notification);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast t = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
                t.show();
            }
        });
    }
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Bundle.getString returns null when a key is absent, so title or message may be null from
        // here on.
        final String title = data.getString("title");
        final String message = data.getString("message");

        Log.d("MyGcmListenerService", "From: " + from);
        Log.d("MyGcmListenerService", "Message: " + message);

        if (from.startsWith("/topics/")) {
            // message received from some topic.
        } else {
            // normal downstream message.
        }
        showNotification(title,message);
    }
}
