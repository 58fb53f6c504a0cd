/*
 * Starts the app through Intro under different device locales and stored sign-ins, then checks
 * where it leads. On a first run it stores a country, a language and a country list taken from the
 * device, and opens the introduction screen after about a second. With a stored sign-in, the user
 * is registered again and the profile name is loaded, and then the main screen opens. If the
 * server refuses the user, its message is shown and nothing is started.
 */
package com.evvanex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.evvanex.android.activity.EvvanexMenu;
import com.evvanex.android.activity.login.Intro;
import com.evvanex.android.activity.login.Introduce;
import com.evvanex.android.lib.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends AppTestBase {

    /**
     * This store uses the application context, so values put here are what Intro reads, and what
     * Intro stores can be read back here.
     */
    private final PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());

    /** Stores a signed-in user as the login does and starts the app. */
    private void startAs(String id, String token, String loginType) {
        prefs.putString("USSER_ID", id);
        prefs.putString("USER_TOKEN", token);
        prefs.putString("LOGIN_TYPE", loginType);
        Robolectric.buildActivity(Intro.class).setup();
        // Intro moves on after about a second, and 1100 ms covers that delayed step.
        idleFor(1100);
    }

    @Test
    public void firstRunSetsCountryAndLanguageAndOpensIntroduceAfterASecond() {
        RuntimeEnvironment.setQualifiers("ko-rKR");
        Robolectric.buildActivity(Intro.class).setup();
        idleFor(1100);
        opened(Introduce.class);
        assertEquals("KR", GlobalApplication.getUserCountryCode(prefs));
        assertEquals("ko", GlobalApplication.getUserLanguageCode(prefs));
        assertEquals("KOR", GlobalApplication.getUserCountryList(prefs).get(0));
    }

    @Test
    public void languageFollowsCountryAndAStoredOneWins() {
        RuntimeEnvironment.setQualifiers("zh-rTW");
        Robolectric.buildActivity(Intro.class).setup();
        // A zh-rTW device gives the language code zh_2. Removing LANGUAGE_CODE lets the next start
        // derive the language again, this time from the country NZ, which gives en.
        assertEquals("zh_2", GlobalApplication.getUserLanguageCode(prefs));
        prefs.remove("LANGUAGE_CODE");
        GlobalApplication.setUserCountryCode(prefs, "NZ");
        Robolectric.buildActivity(Intro.class).setup();
        assertEquals("en", GlobalApplication.getUserLanguageCode(prefs));
        RuntimeEnvironment.setQualifiers("fr-rFR");
        GlobalApplication.setUserCountryCode(prefs, "FR"); // a French device language would be used, but "en" is stored
        Robolectric.buildActivity(Intro.class).setup();
        assertEquals("en", GlobalApplication.getUserLanguageCode(prefs));
    }

    @Test
    public void returningUserReRegistersLoadsProfileAndOpensMain() {
        startAs("1", "token-user-1", "facebook");
        opened(EvvanexMenu.class);
        assertEquals("Mina", GlobalApplication.getUserProfileName(prefs));
        assertEquals("facebook", prefs.getString("LOGIN_TYPE", ""));
        // A second sign-in with login type none replaces the first, and the profile name follows
        // the new id.
        startAs("2", "token-user-2", "none");
        opened(EvvanexMenu.class);
        assertEquals("Guest 2", GlobalApplication.getUserProfileName(prefs));
    }

    @Test
    public void returningStartOfUnknownUserShowsServerAnswerAndStays() {
        startAs("99", "token-user-99", "facebook");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("unknown users id 99", ShadowToast.getTextOfLatestToast());
        // No activity was started, so the app stays on Intro after the error toast.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
