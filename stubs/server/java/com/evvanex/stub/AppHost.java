/*
 * Stands in for the Android host: starts the stub servers, then (under Robolectric) creates the
 * application from the manifest, opens the launcher activity, runs the main looper and opens each
 * activity and service the app starts, printing the name of each screen as it opens. It stops
 * after ten seconds in which nothing new opens. Not a test; run it with the README's start command.
 */
package com.evvanex.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

public class AppHost {

    public static void main(String[] args) {
        StubServers.start();
        Result result = JUnitCore.runClasses(Run.class);
        for (Object failure : result.getFailures()) System.out.println(failure);
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        @SuppressWarnings("unchecked")
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            ShadowApplication host = shadowOf(app);
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            long quietSince = System.currentTimeMillis();
            while (System.currentTimeMillis() - quietSince < 10000) {
                if (intent != null) {
                    Class<?> cls = Class.forName(intent.getComponent().getClassName());
                    if (Service.class.isAssignableFrom(cls)) {
                        Robolectric.buildService((Class<Service>) cls, intent).create().startCommand(0, 1);
                    } else {
                        System.out.println("screen: " + cls.getSimpleName());
                        Robolectric.buildActivity((Class<Activity>) cls, intent).setup();
                    }
                    quietSince = System.currentTimeMillis();
                }
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                Thread.sleep(50);
                intent = host.getNextStartedActivity();
                if (intent == null) intent = host.getNextStartedService();
            }
        }
    }
}
