package com.evvanex.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvanex.android.activity.login.Login;
import com.evvanex.android.activity.my.*;
import com.evvanex.android.lib.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ScratchIssue4Test extends AppTestBase {
    PreferenceStore prefs() { return new PreferenceStore(RuntimeEnvironment.getApplication()); }
    void login() { prefs().putString("USSER_ID", "1"); prefs().putString("USER_TOKEN", "token-user-1"); }

    @Test public void setting() {
        MySetting a = Robolectric.buildActivity(MySetting.class).setup().get();
        ListView l = (ListView) a.findViewById(R.id.languageList);
        assertEquals(17, l.getAdapter().getCount());
        shadowOf(l).performItemClick(9);
        assertEquals("ja", prefs().getString2("LANGUAGE_CODE", ""));
        assertEquals("ja", GlobalApplication.getUserLanguageCode(prefs()));
        assertTrue(a.isFinishing());
        MySetting b = Robolectric.buildActivity(MySetting.class).setup().get();
        b.findViewById(R.id.settingLoginBtn).performClick();
        assertEquals(Login.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void folder() {
        login();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyItem.class).putExtra("folderId", 1).putExtra("folderName", "Summer picks");
        MyItem a = Robolectric.buildActivity(MyItem.class, i).setup().get();
        final RecyclerView r = (RecyclerView) a.findViewById(R.id.myItemList);
        waitUntil(() -> r.getAdapter().getItemCount() == 2);
        assertEquals("Summer picks", ((TextView) a.findViewById(R.id.myItemTitle)).getText().toString());
        r.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 480, 800);
        System.out.println("CHILDREN " + r.getChildCount());
        android.view.View c = r.getChildAt(0);
        float x = c.getLeft() + 5, y = c.getTop() + 5;
        long t = android.os.SystemClock.uptimeMillis();
        r.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        r.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("my", next.getStringExtra("type"));
        shadowOf(a).receiveResult(next, android.app.Activity.RESULT_OK, new Intent().putExtra("item_list_position", 0).putExtra("item_favorite", "F"));
        assertEquals(1, r.getAdapter().getItemCount());
        a.findViewById(R.id.myItemSetBtn).performClick();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.findViewById(R.id.magazineModDelBtn).performClick();
        android.app.Dialog d2 = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d2.findViewById(R.id.magazineDel).performClick();
        waitUntil(() -> a.isFinishing());
    }

    @Test public void menu() {
        login();
        com.evvanex.android.activity.EvvanexMenu m = Robolectric.buildActivity(com.evvanex.android.activity.EvvanexMenu.class).setup().get();
        android.support.v4.view.ViewPager p = (android.support.v4.view.ViewPager) m.findViewById(R.id.pager);
        idleFor(500);
        p.setCurrentItem(1);
        idleFor(500);
        m.findViewById(R.id.shopEvvanexBtn).performClick();
        assertEquals(0, p.getCurrentItem());
        assertNotNull(m.findViewById(R.id.evvanexPager));
    }

    @Test public void tag() {
        login();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MySearchTagItemList.class).putExtra("tagId", 101).putExtra("tagName", "summer");
        MySearchTagItemList a = Robolectric.buildActivity(MySearchTagItemList.class, i).setup().get();
        final GridView g = (GridView) a.findViewById(R.id.tagItemList);
        waitUntil(() -> g.getAdapter().getCount() > 0);
        System.out.println("TAGITEMS " + g.getAdapter().getCount());
        assertEquals("#summer", ((TextView) a.findViewById(R.id.tagItemTitle)).getText().toString());
    }
}
