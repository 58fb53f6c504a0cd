/*
 * Base for Robolectric tests that begin signed in as seed user 1. It writes a stored login, runs
 * Intro, and takes over the main screen Intro starts, keeping its controller in menuCtl for later
 * lifecycle calls. The helpers drive the UI as a user would: they wait while display frames pass,
 * send taps through the window, and read the latest dialog, toast or text. mainScreenOnTab must
 * run before anything that uses menuCtl.
 */
package com.evvanex.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvanex.android.activity.EvvanexMenu;
import com.evvanex.android.activity.login.Intro;
import com.evvanex.android.lib.PreferenceStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Starts as seed user 1 the way a returning start does, and touches views as a user would. */
abstract class SignedInTest extends AppTestBase {

    /**
     * Null until mainScreenOnTab has run; subclasses use it to pause, resume or finish the main
     * screen.
     */
    protected ActivityController<EvvanexMenu> menuCtl;

    /** Stored login of user 1, Intro → main screen, then the tab strip's tab is touched. */
    protected EvvanexMenu mainScreenOnTab(int tab) {
        // The login is stored before Intro starts, so Intro's first read finds a returning user.
        PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
        prefs.putString("USSER_ID", "1");
        prefs.putString("USER_TOKEN", "token-user-1");
        prefs.putString("LOGIN_TYPE", "facebook");
        // Intro itself starts the main screen. The test advances the clock 1100 ms and then takes
        // the started intent instead of building EvvanexMenu directly.
        Robolectric.buildActivity(Intro.class).setup();
        idleFor(1100);
        menuCtl = openedCtl(EvvanexMenu.class);
        // The tab strip's first child holds one view per tab, indexed from 0.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) menuCtl.get().findViewById(R.id.tabs)).getChildAt(0);
        tabs.getChildAt(tab).performClick();
        // 화면을 그릴 때마다 호스트가 하는 일: 페이저의 스크롤을 진행한다
        View pager = menuCtl.get().findViewById(R.id.pager);
        // Stops once scrollX reaches tab times the page width (tab 2 at width 480 gives 960), or
        // after 60 frames of 16 ms, about one second, so a stuck scroll does not loop forever.
        for (int i = 0; i < 60 && pager.getScrollX() != tab * pager.getWidth(); i++) {
            idleFor(16);
            pager.computeScroll();
        }
        return menuCtl.get();
    }

    /** As waitUntil, letting display frames pass meanwhile (layout, pre-draw: Glide sizes its targets then). */
    protected static void waitFrames(Callable<Boolean> condition) {
        // Each poll advances one 16 ms frame before checking, so layout and pre-draw work can
        // happen between checks.
        waitUntil(() -> {
            idleFor(16);
            return condition.call();
        });
    }

    /** As opened(), keeping the controller for the activity's later lifecycle. */
    protected static <T extends Activity> ActivityController<T> openedCtl(Class<T> cls) {
        // A one-element array so the lambda can hand the intent out.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started activity is taken
        // once, oldest first.
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Fails when the app started a different screen than expected.
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        // setup runs the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(cls, next[0]).setup();
    }

    /** A finger tap on the middle of a laid-out view, sent through its window. */
    protected static void tap(View v) {
        // Lets pending layout settle before the view's position is read.
        idleFor(100);
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        // Window coordinates of the view's centre; the root view receives them in the same frame.
        float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Sending the touch to the root makes it travel through the whole hierarchy, so overlays
        // and parent listeners see it as they would a real finger.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs whatever the click posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Dialog dialog() {
        // Runs posted work first, so a dialog shown by a posted task is the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    protected static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        // Looks the view up through the window's decor view.
        return text(a.getWindow().getDecorView(), id);
    }
}
