/*
 * Social login screen for Kakao and Facebook. initContent registers a Kakao session callback and a
 * Facebook callback manager before anything else. If Kakao can reopen a cached session implicitly,
 * no layout is set and the session callback takes over. Otherwise the screen shows the login
 * buttons, with Kakao offered only for the KR country code. Results from provider screens come
 * back through onActivityResult: Facebook first, then Kakao, then the base class. The Kakao
 * callback is detached in onDestroy.
 */
package com.evvanex.android.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.kakao.auth.AuthType;
import com.kakao.auth.Session;
import com.evvanex.android.GlobalApplication;
import com.evvanex.android.R;
import com.evvanex.android.activity.SocialLoginActivity;

import java.util.Arrays;

public class Login extends SocialLoginActivity implements View.OnClickListener {
    private Button kakaoButton, facebookButton, googleButton;
    private LinearLayout layout;
    private TextView policiesButton;

    private void initBackground() {
        layout = (LinearLayout) findViewById(R.id.loginLayout);
        layout.setBackgroundResource(R.drawable.login);
    }

    private void initButtons() {
        kakaoButton = (Button) findViewById(R.id.kakaoLoginBtn);
        facebookButton = (Button) findViewById(R.id.facebookLoginBtn);
        googleButton = (Button) findViewById(R.id.googleLoginBtn);
        policiesButton = (TextView) findViewById(R.id.loginPoliciesBtn);

        // The Kakao button is both hidden and left without a listener outside KR, so it cannot
        // start a session there.
        String userCountryCode = GlobalApplication.getUserCountryCode(prefs);
        if(userCountryCode.equals("KR")) {
            kakaoButton.setVisibility(View.VISIBLE);
            kakaoButton.setOnClickListener(this);
        } else {
            kakaoButton.setVisibility(View.GONE);
        }
        
        facebookButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        policiesButton.setOnClickListener(this);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // The callback and Facebook objects must exist before the session check below, which can
        // call back at once.
        kakaoCallback = new KakaoSessionCallback();
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        tracker.setScreenName("Login");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        Session.getCurrentSession().addCallback(kakaoCallback);

        // When it returns true, the session is being restored from cache, so no layout is set and
        // kakaoCallback handles the outcome.
        if(!Session.getCurrentSession().checkAndImplicitOpen()) {
            setContentView(R.layout.login);
            initBackground();
            registerFacebookCallback();
            initButtons();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook manager always sees the result first. If Kakao's session then claims it,
        // the base class never receives it.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if(Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            return;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kakaoLoginBtn:
                // Opens the Kakao session through the KakaoTalk app; the result comes back through
                // onActivityResult and then kakaoCallback.
                Session.getCurrentSession().open(AuthType.KAKAO_TALK, this);
                break;
            case R.id.facebookLoginBtn:
                // Only public_profile is requested; the result is passed to callbackManager in
                // onActivityResult.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
                break;
            case R.id.loginPoliciesBtn:
                Intent introducePolicies = new Intent(this, IntroducePolicies.class);
                startActivity(introducePolicies);
                // Slides the policy page up from the bottom while this screen holds still; the
                // policy page reverses this on close.
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addCallback in initContent, so the shared current session no longer holds
        // this destroyed activity's callback.
        Session.getCurrentSession().removeCallback(kakaoCallback);
    }
}
