// Stand-in for the Facebook SDK's ShareDialog: the app only creates it.
package com.facebook.share.widget;

import android.app.Activity;

public class ShareDialog {
    public ShareDialog(Activity activity) {
    }
}
