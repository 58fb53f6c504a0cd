// Stand-in for the Facebook SDK's LoginManager: a login that is asked for completes at once with a
// fresh random access token, handed to the callback registered last.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * The CallbackManager argument is ignored here; the Facebook SDK routes the login result
     * through it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        callback.onSuccess(new LoginResult(new AccessToken(UUID.randomUUID().toString())));
    }
}
