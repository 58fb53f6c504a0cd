// Stand-in for the Facebook SDK's FacebookSdk: nothing to set up, sign-in is not rebuilt.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
