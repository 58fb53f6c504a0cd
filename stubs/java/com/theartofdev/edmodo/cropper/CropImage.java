// Stand-in for Android Image Cropper's CropImage (com.theartofdev.edmodo.cropper): starts the
// stand-in crop screen (CropImageActivity) and reads the cropped image's Uri from its result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    static final String GUIDELINES = "guidelines";

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** Null when the screen was left without a result. */
    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult(data.getData());
    }

    public static final class ActivityBuilder {
        private final Intent intent = new Intent();

        ActivityBuilder(Uri uri) {
            intent.setData(uri);
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            intent.putExtra(GUIDELINES, guidelines);
            return this;
        }

        /** The stand-in screen offers no rotation. */
        public ActivityBuilder setAllowRotation(boolean allowRotation) {
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(intent.setClass(activity, CropImageActivity.class), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
