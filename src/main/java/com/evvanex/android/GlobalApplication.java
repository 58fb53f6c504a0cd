/*
 * Application subclass that keeps a process-wide handle to itself and to one Activity. When the
 * process starts it sets up the Kakao SDK and a Volley image loader. Its static getters and
 * setters read and write user settings through a PreferenceStore that the caller passes in, so the
 * class holds no preference state of its own. Every string getter passes "" as its default.
 */
package com.evvanex.android;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.kakao.auth.KakaoSDK;
import com.evvanex.android.lib.PreferenceStore;
import com.evvanex.android.lib.kakao.KakaoSdkAdapter;
import com.evvanex.android.util.ActivityStack;

import java.util.ArrayList;

public class GlobalApplication extends Application {
    /**
     * Set in onCreate and cleared in onTerminate. It is volatile so a thread reading it sees the
     * latest write without locking.
     */
    private static volatile GlobalApplication instance = null;
    /**
     * Changed only through setCurrentActivity; this class never clears it. It can therefore still
     * refer to an Activity that has finished until a caller resets it.
     */
    private static volatile Activity currentActivity = null;
    public static ActivityStack activityStack = ActivityStack.getInstance();
    /**
     * Built in onCreate around a three-entry in-memory bitmap cache.
     */
    private ImageLoader imageLoader;

    /**
     * @return GlobalApplication 상속받은 Application 클래스 정보.
     */
    public static GlobalApplication getInstance() {
        // Throws until onCreate has run, so code that runs before the Application is created gets
        // an exception rather than null.
        if(instance == null) throw new IllegalStateException("this application does not inherit com.kakao.GlobalApplication");
        return instance;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity currentActivity) {
        GlobalApplication.currentActivity = currentActivity;
    }

    /**
     * Returns "" when nothing is stored, so callers test for empty rather than null to detect an
     * unset country.
     */
    public static String getUserCountryCode(PreferenceStore mPrefs) {
        return mPrefs.getString("USER_COUNTRY_CODE","");
    }

    public static void setUserCountryCode(PreferenceStore mPrefs, String strUserCountryCode) {
        mPrefs.putString("USER_COUNTRY_CODE", strUserCountryCode);
    }

    public static ArrayList<String> getUserCountryList(PreferenceStore mPrefs) {
        return mPrefs.getStringList("USER_COUNTRY_LIST");
    }

    public static void setUserCountryList(PreferenceStore mPrefs, ArrayList<String> strUserCountryList) {
        mPrefs.putStringList("USER_COUNTRY_LIST", strUserCountryList);
    }

    /**
     * Uses a separate key from USER_COUNTRY_CODE, so writing the temporary code leaves the saved
     * code untouched.
     */
    public static void setUserTmpCountryCode(PreferenceStore mPrefs, String strUserTmpCountryCode) {
        mPrefs.putString("USER_TMP_COUNTRY_CODE", strUserTmpCountryCode);
    }

    public static String getUserTmpCountryCode(PreferenceStore mPrefs) {
        return mPrefs.getString("USER_TMP_COUNTRY_CODE","");
    }


    public static void setUserLanguageCode(PreferenceStore mPrefs, String strUserLanguageCode) {
        mPrefs.putString("USER_LANGUAGE_CODE", strUserLanguageCode);
    }

    public static String getUserLanguageCode(PreferenceStore mPrefs) {
        return mPrefs.getString("USER_LANGUAGE_CODE","");
    }

    public static void setUserProfileName(PreferenceStore mPrefs, String strUserProfileName) {
        mPrefs.putString("USER_PROFILE_NAME", strUserProfileName);
    }

    public static String getUserProfileName(PreferenceStore mPrefs) {
        return mPrefs.getString("USER_PROFILE_NAME","");
    }

    public static void setUserProfilePic(PreferenceStore mPrefs, String strUserProfilePic) {
        mPrefs.putString("USER_PROFILE_PIC", strUserProfilePic);
    }

    /**
     * Profile counts are stored and returned as strings, not numbers. An unset count comes back as
     * "", so parsing it with Integer.parseInt would throw without a guard.
     */
    public static String getUserProfileItemCount(PreferenceStore mPrefs) {
        return mPrefs.getString("USER_PROFILE_ITEM_COUNT","");
    }

    public static void setUserProfileItemCount(PreferenceStore mPrefs, String strUserProfileItemCount) {
        mPrefs.putString("USER_PROFILE_ITEM_COUNT", strUserProfileItemCount);
    }

    public static String getUserProfileShopCount(PreferenceStore mPrefs) {
        return mPrefs.getString("USER_PROFILE_SHOP_COUNT","");
    }

    public static void setUserProfileShopCount(PreferenceStore mPrefs, String strUserProfileShopCount) {
        mPrefs.putString("USER_PROFILE_SHOP_COUNT", strUserProfileShopCount);
    }

    public static String getUserProfileFolderCount(PreferenceStore mPrefs) {
        return mPrefs.getString("USER_PROFILE_FOLDER_COUNT","");
    }

    public static void setUserProfileFolderCount(PreferenceStore mPrefs, String strUserProfileFolderCount) {
        mPrefs.putString("USER_PROFILE_FOLDER_COUNT", strUserProfileFolderCount);
    }

    public static void setUserProfileFeedCount(PreferenceStore mPrefs, String strUserProfileFeedCount) {
        mPrefs.putString("USER_PROFILE_FEED_COUNT", strUserProfileFeedCount);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the SDK is initialized, so anything reached from the adapter during init
        // can already call getInstance.
        instance = this;
        KakaoSDK.init(new KakaoSdkAdapter());

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // LruCache's default sizeOf counts each entry as 1, so the limit of 3 keeps at most three
        // bitmaps. After URLs a, b and c are cached, a fourth put evicts whichever of them was
        // used least recently.
        this.imageLoader = new ImageLoader( requestQueue,
                new ImageLoader.ImageCache() {
                    private final LruCache<String, Bitmap>
                            cache = new LruCache<String, Bitmap>(3);

                    @Override
                    public Bitmap getBitmap(String url) {
                        return cache.get(url);
                    }

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        cache.put(url, bitmap);
                    }
                });

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // After this, getInstance throws again.
        instance = null;
    }

}
