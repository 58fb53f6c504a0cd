/*
 * Base for Robolectric tests: before each test the stub servers go back to their seed data, and
 * the helpers run the main looper by hand so callbacks posted there by background replies get a
 * chance to run.
 */
package com.evvanex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evvanex.stub.StubServers;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Starts the stub servers on their seed data; helpers to run the main looper as the host does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void resetServers() {
        // Resetting before every test stops changes made by one test, such as likes or new
        // folders, from reaching the next.
        StubServers.reset();
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    protected static void waitUntil(Callable<Boolean> condition) {
        // Gives up after 15 seconds of real time and fails the test.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                // Each round runs every task due on the main looper, then checks, then sleeps 20
                // ms so worker threads can post more.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition ends the wait at once as a failure, not a retry.
            throw new AssertionError(e);
        }
        fail("condition not reached");
    }

    /**
     * Advances the looper's fake clock, so delayed posts due within that time run without any real
     * waiting.
     */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the app to start an activity of the given class and opens it as Android would. */
    protected static <T extends Activity> T opened(Class<T> cls) {
        final Intent[] next = new Intent[1];
        // The lambda keeps the intent it polled in next[0] so the same one is checked after the
        // wait; getNextStartedActivity removes it from the queue, so each started activity is seen
        // only once.
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so it is returned
        // on screen with the intent the app sent.
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }
}
