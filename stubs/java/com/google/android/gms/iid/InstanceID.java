// Stand-in for Play services' InstanceID: the app's token is made once and kept in
// SharedPreferences until a token refresh drops it.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    static final String PREFS = "com.google.android.gms.iid";
    private final SharedPreferences store;

    private InstanceID(Context context) {
        store = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * Sender, scope and extras are ignored here; Play services issues a token per sender and
     * scope.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        synchronized (InstanceID.class) {
            String token = store.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                store.edit().putString("token", token).commit();
            }
            return token;
        }
    }
}
