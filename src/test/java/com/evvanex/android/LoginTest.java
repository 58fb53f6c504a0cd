/*
 * Exercises the sign-in screens: the introduction pager and its Start button, the two social login
 * buttons, the policy page and the no-network case. Every successful path is confirmed by
 * assertSignedIn. It requires the main screen to open and the stored login type and profile name
 * to match, so the sign-in reply must be saved before the next screen starts. Preferences go
 * through the application context, so a token saved by one sign-in is seen by the next screen
 * built in the same test.
 */
package com.evvanex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import com.evvanex.android.activity.EvvanexMenu;
import com.evvanex.android.activity.login.Introduce;
import com.evvanex.android.activity.login.IntroducePolicies;
import com.evvanex.android.activity.login.Login;
import com.evvanex.android.lib.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class LoginTest extends AppTestBase {

    private final PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());

    private void assertSignedIn(String loginType, String nickname) {
        opened(EvvanexMenu.class);
        assertEquals(loginType, prefs.getString("LOGIN_TYPE", ""));
        assertEquals(nickname, GlobalApplication.getUserProfileName(prefs));
    }

    @Test
    public void introducePagerFollowsPageAndStartSignsInAsGuest() {
        Introduce introduce = Robolectric.buildActivity(Introduce.class).setup().get();
        ((ViewPager) introduce.findViewById(R.id.pager)).setCurrentItem(2);
        assertEquals(introduce.getString(R.string.app_introduce_text_3),
                ((TextView) introduce.findViewById(R.id.introduceTitle)).getText().toString());
        // The four tab views are looked up by the names introduceTab_0 to introduceTab_3. Only the
        // current page's tab uses the over background, and the others use the none background.
        for (int i = 0; i < 4; i++) {
            View tab = introduce.findViewById(introduce.getResources().getIdentifier("introduceTab_" + i, "id", introduce.getPackageName()));
            assertEquals(i == 2 ? R.drawable.border_introduce_tab_over_btn : R.drawable.border_introduce_tab_none_btn,
                    shadowOf(tab.getBackground()).getCreatedFromResId());
        }
        introduce.findViewById(R.id.evvanexStartBtn).performClick();
        // With no stored user, Start signs in with login type none, and the profile name comes
        // from the server's reply.
        assertSignedIn("none", "Guest 3");
        // back on this screen with that sign-in's token saved, Start signs in again
        introduce = Robolectric.buildActivity(Introduce.class).setup().get();
        // The nickname stays the same, so this second Start signs in as the same user and does not
        // create another.
        introduce.findViewById(R.id.evvanexStartBtn).performClick();
        assertSignedIn("none", "Guest 3");
    }

    @Test
    public void facebookLoginSignsInAndOpensMain() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The kakao button stays hidden unless the stored country is KR, as the next test shows.
        assertEquals(View.GONE, login.findViewById(R.id.kakaoLoginBtn).getVisibility());
        login.findViewById(R.id.facebookLoginBtn).performClick();
        assertSignedIn("facebook", "facebook user 3");
    }

    @Test
    public void kakaoLoginShownForKoreaSignsInAndOpensMain() {
        GlobalApplication.setUserCountryCode(prefs, "KR");
        View kakao = Robolectric.buildActivity(Login.class).setup().get().findViewById(R.id.kakaoLoginBtn);
        assertEquals(View.VISIBLE, kakao.getVisibility());
        kakao.performClick();
        assertSignedIn("kakao", "kakao user 3");
    }

    @Test
    public void policiesLinkOpensPolicyPageThatCloseAndBackLeave() {
        Robolectric.buildActivity(Login.class).setup().get().findViewById(R.id.loginPoliciesBtn).performClick();
        IntroducePolicies policies = opened(IntroducePolicies.class);
        assertEquals("http://www.policies.example/#!policy1service/h3leb",
                shadowOf((WebView) policies.findViewById(R.id.policiesPage)).getLastLoadedUrl());
        // a page with an untrusted certificate is not loaded, on the first error and on any later one
        List<String> answers = new ArrayList<>();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void proceed() { answers.add("proceed"); }
            @Override public void cancel() { answers.add("cancel"); }
        };
        WebView page = policies.findViewById(R.id.policiesPage);
        // The error is an untrusted certificate for the page's own URL. The client is called twice
        // to show that its answer does not change after the first call.
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("www.policies.example", "unknown", "", ""), page.getUrl());
        shadowOf(page).getWebViewClient().onReceivedSslError(page, handler, error);
        shadowOf(page).getWebViewClient().onReceivedSslError(page, handler, error);
        // Both calls answered cancel, and proceed was never called.
        assertEquals("[cancel, cancel]", answers.toString());
        policies.findViewById(R.id.policiesCloseBtn).performClick();
        assertTrue(policies.isFinishing());
        // A fresh screen is built to check that the back key finishes it as the close button does.
        policies = Robolectric.buildActivity(IntroducePolicies.class).setup().get();
        policies.onBackPressed();
        assertTrue(policies.isFinishing());
    }

    @Test
    public void loginWithoutNetworkShowsNetworkMessageAndStays() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the login click shows the network error toast. The 100 ms idle
        // gives any delayed start a chance to appear before the check that nothing started.
        shadowOf(cm).setActiveNetworkInfo(null);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.facebookLoginBtn).performClick();
        assertEquals(login.getString(R.string.app_error_network), ShadowToast.getTextOfLatestToast());
        idleFor(100);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
