// Stand-in for the Facebook SDK's CallbackManager: the stand-in login starts no activity, so
// there is no result to route.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
