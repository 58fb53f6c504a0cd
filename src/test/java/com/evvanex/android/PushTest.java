/*
 * Checks the push messaging path. A message delivered to the listener service becomes a toast and
 * a notification that opens Intro. A token refresh starts the registration service, which records
 * that the token was sent, subscribes to the global topic and sends a local completion broadcast.
 * Services are created and started by hand, and the registration intent is taken from the
 * application's started-service queue so it can be run in turn.
 */
package com.evvanex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.evvanex.android.activity.login.Intro;
import com.evvanex.android.activity.login.Login;
import com.google.android.gms.gcm.GcmPubSub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PushTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void messageBecomesNotificationOpeningIntroAndToast() {
        // This screen is opened first to show that an incoming message does not finish it.
        Activity open = Robolectric.buildActivity(Login.class).setup().get();
        Intent message = new Intent(app, MyGcmListenerService.class)
                .putExtra("from", "/topics/global").putExtra("title", "Sale").putExtra("message", "Shoes 30% off");
        // startCommand with flags 0 and start id 1 delivers the message intent as the platform
        // would. The idle then lets the posted toast appear.
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
        idleFor(10);
        assertEquals("Shoes 30% off", ShadowToast.getTextOfLatestToast());
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Sale", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Shoes 30% off", shown.extras.getString(Notification.EXTRA_TEXT));
        // The content intent is an activity PendingIntent, and its saved intent targets Intro.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertTrue(shadowOf(shown.contentIntent).isActivityIntent());
        assertEquals(Intro.class.getName(), opens.getComponent().getClassName());
        // the screen in use stays open
        assertFalse(open.isFinishing());
    }

    @Test
    public void tokenRefreshRegistersSubscribesGlobalAndBroadcastsCompletion() {
        // A one-element array lets the anonymous receiver set a flag that the waitUntil lambda
        // later reads.
        final boolean[] completed = new boolean[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed[0] = true;
            }
        }, new IntentFilter("registrationComplete"));
        Robolectric.buildService(MyInstanceIDListenerService.class, new Intent(app, MyInstanceIDListenerService.class))
                .create().startCommand(0, 1);
        // The refresh does not register by itself. It only starts RegistrationIntentService, and
        // that intent is run next.
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        waitUntil(() -> completed[0]);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false));
        assertTrue(GcmPubSub.getInstance(app).getTopics().contains("/topics/global"));
    }
}
