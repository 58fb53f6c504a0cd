/*
 * Four-page introduction pager that also starts a guest login. Each page change updates the title
 * text and highlights one of four tab views. The start button closes the screen when it was opened
 * with isLogin set. Otherwise it shows the progress dialog and runs startGuestLogin, which makes a
 * new device token and checks Play Services. If no USER_TOKEN is stored it first fetches a GCM
 * token in IntroduceRegisterTask; it then sets guest ("none") login params and calls
 * requestLoginAuth.
 */
package com.evvanex.android.activity.login;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.iid.InstanceID;
import com.evvanex.android.R;
import com.evvanex.android.activity.SocialLoginActivity;
import com.evvanex.android.adapter.IntroPagerAdapter;
import com.evvanex.android.util.DeviceUuid;

import java.io.IOException;

public class Introduce extends SocialLoginActivity implements ViewPager.OnPageChangeListener {
    private ViewPager pager;
    private IntroPagerAdapter pagerAdapter;
    /**
     * Must equal the length of introTexts and the number of introduceTab_N views. tabLayouts is
     * sized from it at field initialization, so this field must stay declared above it.
     */
    private int tabCount = 4;
    private boolean fromLogin = false;
    private String newToken = "";
    private TextView policiesButton, startButton, titleView;
    private LinearLayout[] tabLayouts = new LinearLayout[tabCount];
    private int[] introTexts = {
            R.string.app_introduce_text_1,
            R.string.app_introduce_text_2,
            R.string.app_introduce_text_3,
            R.string.app_introduce_text_4
    };
    private InstanceID instanceID;
    private String registrationToken;

    /**
     * An empty result means no USER_TOKEN is stored; startGuestLogin uses that to decide whether a
     * GCM token must be fetched first.
     */
    private String getSavedToken(Context context) {
        String registrationToken = prefs.getString("USER_TOKEN", "");
        if (registrationToken.isEmpty()) {
            Log.i("Introduce", "Registration not found.");
            return "";
        }

        return registrationToken;
    }

    private void startGuestLogin() {
        // Made before either branch, since both send newToken with the "none" login params.
        newToken = DeviceUuid.generate(getApplicationContext());
        if(checkPlayServices()) {
            instanceID = InstanceID.getInstance(getApplicationContext());
            registrationToken = getSavedToken(getApplicationContext());
            if (registrationToken.isEmpty()) {
                // The task's onRegistered sets the same params and calls requestLoginAuth once the
                // token fetch returns, whether or not it succeeded.
                new IntroduceRegisterTask().execute();
            } else {
                // Registered before: only the guest login is sent again.
                setLoginParams("none", newToken);
                requestLoginAuth();
            }
        } else {
            // The start button showed the dialog before calling here, so this path must dismiss it
            // or the screen stays blocked.
            progressDialog.dismiss();
            Log.i("Introduce", "No valid Google Play Services APK found.");
        }
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.introduce);

        tracker.setScreenName("Introduce");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // With isLogin absent the flag is false, so the start button begins a guest login instead
        // of just closing.
        fromLogin = getIntent().getBooleanExtra("isLogin", false);

        pagerAdapter = new IntroPagerAdapter(this);
        startButton = (TextView) findViewById(R.id.evvanexStartBtn);
        titleView = (TextView) findViewById(R.id.introduceTitle);
        policiesButton = (TextView) findViewById(R.id.policiesBtn);
        // The policies link is hidden on this screen; Login offers it instead.
        policiesButton.setVisibility(View.GONE);

        for (int i = 0; i < tabCount; i++) {
            // Views are found by name: i = 0..3 gives introduceTab_0 to introduceTab_3.
            int resID = getResources().getIdentifier("introduceTab_" + i, "id", getPackageName());
            tabLayouts[i] = (LinearLayout) findViewById(resID);
        }

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fromLogin) {
                    finish();
                } else {
                    progressDialog.show();
                    startGuestLogin();
                }
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // position indexes both introTexts and tabLayouts, so the adapter must offer at most
        // tabCount pages. For example, selecting page 2 shows app_introduce_text_3 and gives only
        // introduceTab_2 the "over" border.
        titleView.setText(getString(introTexts[position]));

        for(int i = 0; i < tabCount; i++) {
            if(i == position) {
                tabLayouts[i].setBackgroundResource(R.drawable.border_introduce_tab_over_btn);
            } else {
                tabLayouts[i].setBackgroundResource(R.drawable.border_introduce_tab_none_btn);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class IntroduceRegisterTask extends AsyncTask<String, Void, String> {
        public String message;

        /**
         * Runs on the worker thread. On IOException, deviceId keeps its earlier value and only
         * message records the error.
         */
        protected String registerDevice(String... params) {
            try {
                if(instanceID == null) {
                    instanceID = InstanceID.getInstance(getApplicationContext());
                }

                deviceId = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                        "GCM", null);

                message = "Device registered, registration ID=" + deviceId;
            } catch (IOException e) {
                message = "Error :" + e.getMessage();
            }
            return message;
        }

        /**
         * The message argument plays no part; guest login always follows the token fetch.
         */
        protected void onRegistered(String message) {
            setLoginParams("none", newToken);
            requestLoginAuth();
        }

        protected void reportProgress(Void... progress) {
            // Calls the base AsyncTask handler directly, because onProgressUpdate below forwards
            // here and would otherwise loop.
            super.onProgressUpdate(progress);
        }

        @Override
        protected String doInBackground(String... params) {
            return registerDevice(params);
        }

        @Override
        protected void onPostExecute(String message) {
            onRegistered(message);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            reportProgress(values);
        }
    }
}
