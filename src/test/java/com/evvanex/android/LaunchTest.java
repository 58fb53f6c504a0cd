package com.evvanex.android;

import static org.junit.Assert.assertFalse;

import com.evvanex.android.activity.login.Intro;
import com.evvanex.android.activity.login.Introduce;
import com.evvanex.android.lib.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTestBase {

    @Test
    public void firstRunOpensIntroduceAfterASecond() {
        Robolectric.buildActivity(Intro.class).setup();
        idleFor(1100);
        opened(Introduce.class);
        PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
        assertFalse(GlobalApplication.getUserCountryList(prefs).isEmpty());
    }
}
