/*
 * Splash screen that waits one second, then either sends the user to the introduce screen or
 * silently logs them back in with the credentials stored in prefs. The delayed handler message
 * calls checkIntentData, which only goes on when the launching intent carries no data URI.
 * checkStoredLogin reads the stored id, token and login type into inherited fields, and
 * startRegistration fetches a GCM token on a worker thread through IntroRegisterTask. Back on the
 * main thread, onRegistered builds loginParams from those fields and requestLogin posts them. The
 * server reply is saved and the profile is fetched.
 */
package com.evvanex.android.activity.login;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.iid.InstanceID;
import com.loopj.android.http.RequestParams;
import com.evvanex.android.R;
import com.evvanex.android.activity.SocialLoginActivity;
import com.evvanex.android.api.LoginApi;
import com.evvanex.android.lib.PreferenceStore;
import com.evvanex.android.util.DeviceUuid;

import java.io.IOException;

import org.json.JSONObject;

public class Intro extends SocialLoginActivity {
    private String newToken = "";
    private boolean hasLoginType = false;
    private LinearLayout introLayout;
    private InstanceID instanceId;

    /**
     * Message 1 is posted only by initContent, one second after start. Returning false lets the
     * Handler's own handleMessage run too, which this plain Handler leaves empty.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    checkIntentData();
                    break;
            }
            return false;
        }
    });

    /**
     * loginParams must already be filled by onRegistered, since LoginApi reads it here; loginUrl
     * picks the server action.
     */
    private void requestLogin(String loginUrl) {
        (new LoginApi(currentActivity, loginParams, loginUrl, new LoginApi.ApiCallback() {
            @Override
            public void serverCallback(JSONObject jData) {
                // Copies the stored type into loginType before saveUserInfo and fetchProfile run
                // on the reply.
                loginType = storedLoginType;
                saveUserInfo(jData);
                fetchProfile();
            }
        })).exec();
    }

    private void checkIntentData() {
        Uri intentData = getIntent().getData();
        // A launch that carries a data URI stops here, with no stored-login check and no
        // navigation.
        if (intentData == null) {
            checkStoredLogin();
        }
    }

    private void checkStoredLogin() {
        userId = prefs.getString("USSER_ID", "");
        userToken = prefs.getString("USER_TOKEN", "");
        storedLoginType = prefs.getString("LOGIN_TYPE", "");

        // A missing id or token counts as logged out, because prefs return "" for absent keys.
        if ("".equals(userId) || "".equals(userToken)) {
            openIntroduce(false);
        } else {
            // Both branches register the device; they differ only in hasLoginType, which later
            // picks the server action. An absent LOGIN_TYPE reads as "", which is not "none", so
            // it still sets hasLoginType to true.
            if (!storedLoginType.equals("none")) {
                hasLoginType = true;
                startRegistration();
            } else {
                hasLoginType = false;
                startRegistration();
            }
        }
    }

    private void startRegistration() {
        // The new token is made before registration so that onRegistered can send it as new_token.
        newToken = DeviceUuid.generate(getApplicationContext());

        if (checkPlayServices()) {
            instanceId = InstanceID.getInstance(getApplicationContext());
            new IntroRegisterTask().execute();
        } else {
            Log.i("Intro", "No valid Google Play Services APK found.");
        }
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.intro);

        prefs = new PreferenceStore(getApplicationContext());

        tracker.setScreenName("Intro");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        initApp();

        // Math.random() * 2 lies in [0, 2), so adding 1 and casting gives 1 or 2, and the name is
        // "intro1" or "intro2".
        String bgRandName = "intro" + (int) ((Math.random() * 2) + 1);
        int resID = getResources().getIdentifier(bgRandName, "drawable", getPackageName());

        introLayout = (LinearLayout) findViewById(R.id.introLayout);
        introLayout.setBackgroundResource(resID);

        handler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the stored intent makes a later checkIntentData read the data of the newest
        // intent.
        setIntent(intent);
    }

    /**
     * doInBackground runs registerDevice off the main thread because getToken blocks on the
     * network. onPostExecute then runs onRegistered on the main thread.
     */
    private class IntroRegisterTask extends AsyncTask<String, Void, String> {
        public String message;

        protected String registerDevice(String... params) {
            try {
                // instanceId is normally set by startRegistration; this fetch covers the case
                // where it is still null.
                if(instanceId == null) {
                    instanceId = InstanceID.getInstance(getApplicationContext());
                }

                deviceId = instanceId.getToken(getString(R.string.gcm_defaultSenderId),
                        "GCM", null);

                message = "Device registered, registration ID=" + deviceId;
            } catch (IOException e) {
                message = "Error :" + e.getMessage();
            }
            return message;

        }

        protected void onRegistered(String message) {
            loginParams = new RequestParams();
            loginParams.put("id", userId);
            loginParams.put("access_token", userToken);
            loginParams.put("new_token", newToken);
            loginParams.put("login_type", storedLoginType);
            loginParams.put("device_id", deviceId);

            // hasLoginType was set by checkStoredLogin: true calls updateLoginType, and a stored
            // "none" calls updateDeviceIdType.
            if(hasLoginType) {
                requestLogin("updateLoginType");
            } else {
                requestLogin("updateDeviceIdType");
            }
        }

        protected void reportProgress(Void... progress) {
            // Calls the base AsyncTask handler directly. Routing back through this class's
            // onProgressUpdate would recurse.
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
