/*
 * Shared login flow for the entry screens. onCreate prepares prefs, the screen helper, a progress
 * dialog, the Facebook SDK and the tracker, then calls the subclass's initContent. The Kakao
 * session callback and the registered Facebook callback each turn a provider token into
 * loginParams and call requestLoginAuth. The reply goes to saveUserInfo, then fetchProfile stores
 * the profile, and openMain dismisses the dialog and replaces this screen with the main menu.
 * currentActivity, set in onResume, is the context the login request and share dialog use.
 * GlobalApplication's current activity is cleared on pause and destroy while it still points here.
 */
package com.evvanex.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.util.exception.KakaoException;
import com.loopj.android.http.RequestParams;
import com.evvanex.android.GlobalApplication;
import com.evvanex.android.R;
import com.evvanex.android.activity.login.Introduce;
import com.evvanex.android.activity.login.Login;
import com.evvanex.android.api.LoginApi;
import com.evvanex.android.api.UserApi;
import com.evvanex.android.lib.PreferenceStore;
import com.evvanex.android.util.ScreenHelper;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SocialLoginActivity extends FragmentActivity {

	protected Dialog progressDialog;
	private Locale locale;
	protected RequestParams loginParams;

	protected PreferenceStore prefs;
	protected ScreenHelper screenHelper;
	protected Tracker tracker;

	protected String languageCode = "";
	protected String storedLoginType = "";

	protected String deviceId;
	protected String userId = "";
	protected String userToken = "";
	protected String loginType;

	protected String kakaoToken;
	protected CallbackManager callbackManager;
	protected String facebookToken;
	protected ShareDialog shareDialog;

	public static Activity currentActivity;
	protected KakaoSessionCallback kakaoCallback;

	/**
	 * The device locale's country is saved as both the country and temporary country only when no
	 * country is stored. Later runs keep the stored value even if the locale changes. locale is
	 * assigned every time, which initLanguage relies on.
	 */
	private void initCountry() {
		locale = getResources().getConfiguration().locale;
		if (GlobalApplication.getUserCountryCode(prefs).isEmpty()) {
			GlobalApplication.setUserCountryCode(prefs, locale.getCountry());
			GlobalApplication.setUserTmpCountryCode(prefs, locale.getCountry());
		}
	}

	/**
	 * A stored LANGUAGE_CODE wins. Otherwise the country picks the code: listed countries take the
	 * locale's language, HK and TW get "zh_2", CN gets "zh_1", and any other country gets "en".
	 * The result is stored under LANGUAGE_CODE so later runs take the first branch. Example:
	 * country "TW" with nothing stored saves "zh_2".
	 */
	private void initLanguage() {
		languageCode = prefs.getString("LANGUAGE_CODE", "");

		if (!languageCode.equals("")) {
			GlobalApplication.setUserLanguageCode(prefs, languageCode);
		} else {
			switch (GlobalApplication.getUserCountryCode(prefs)) {
			case "AU":
			case "CA":
			case "GB":
			case "US":
			case "KR":
			case "SA":
			case "FR":
			case "DE":
			case "IN":
			case "IT":
			case "JP":
			case "MY":
			case "ID":
			case "PT":
			case "BR":
			case "RU":
			case "ES":
			case "TH":
			case "VN":
				GlobalApplication.setUserLanguageCode(prefs, locale.getLanguage());
				break;
			case "HK":
			case "TW":
				GlobalApplication.setUserLanguageCode(prefs, "zh_2");
				break;
			case "CN":
				GlobalApplication.setUserLanguageCode(prefs, "zh_1");
				break;
			default:
				GlobalApplication.setUserLanguageCode(prefs, "en");
				break;
			}

			prefs.putString("LANGUAGE_CODE", GlobalApplication.getUserLanguageCode(prefs));
		}
		screenHelper.storeCountryList(prefs);
	}

	/**
	 * Clears the global pointer only while it still refers to this instance, so a screen that has
	 * already registered itself is left in place.
	 */
	private void clearCurrentActivity() {
		Activity currentActivity = GlobalApplication.getCurrentActivity();
		if (currentActivity != null && currentActivity.equals(this))
			GlobalApplication.setCurrentActivity(null);
	}

	/**
	 * Order matters: initLanguage reads locale and the country code that initCountry sets.
	 */
	protected void initApp() {
		initCountry();
		initLanguage();
		screenHelper.storeShopData(prefs);
	}

	public class KakaoSessionCallback implements ISessionCallback {

		@Override
		public void onSessionOpenFailed(KakaoException exception) {
		}

		@Override
		public void onSessionOpened() {
			// The open session's access token becomes the login credential for the "kakao" login
			// type.
			kakaoToken = Session.getCurrentSession().getAccessToken();
			setLoginParams("kakao", kakaoToken);
			requestLoginAuth();
		}
	}

	abstract protected void initContent(Bundle savedState);

	/**
	 * loginParams is rebuilt on each call, so only the latest provider's token is sent. deviceId
	 * is sent as whatever a subclass assigned, since this class only reads it.
	 */
	public void setLoginParams(String type, String loginToken) {
		loginType = type;
		loginParams = new RequestParams();
		loginParams.put("login_type", type);
		loginParams.put("access_token", loginToken);
		loginParams.put("device_id", deviceId);
		loginParams.put("country_code", GlobalApplication.getUserCountryCode(prefs));
	}

	/**
	 * Any failure is printed and the login flow still goes on to fetchProfile. If user_id or token
	 * is missing, nothing is written to prefs, because both reads happen before the writes.
	 */
	protected void saveUserInfo(JSONObject response) {
		try {
			userId = response.getString("user_id");
			userToken = response.getString("token");
			prefs.putString("USER_TOKEN", userToken);
			prefs.putString("USSER_ID", userId);
			prefs.putString("LOGIN_TYPE", loginType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void openIntroduce(boolean fromLogin) {
		Intent intent = new Intent(SocialLoginActivity.this, Introduce.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("isLogin", fromLogin);
		startActivity(intent);
		finish();
	}

	protected void openLogin() {
		Intent intent = new Intent(SocialLoginActivity.this, Login.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		finish();
	}

	protected void openMain() {
		// finish removes this login screen from the back stack, so back from the main menu does
		// not return here.
		progressDialog.dismiss();
		Intent intent = new Intent(SocialLoginActivity.this, EvvanexMenu.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		finish();
	}

	public void registerFacebookCallback() {
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				// Built with currentActivity, which onResume sets.
				shareDialog = new ShareDialog(currentActivity);

				facebookToken = loginResult.getAccessToken().getToken();
				setLoginParams("facebook", facebookToken);
				requestLoginAuth();
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException exception) {
				exception.printStackTrace();
			}
		});
	}

	protected void requestLoginAuth() {
		LoginApi api = new LoginApi(currentActivity, loginParams, "sendAuth", new LoginApi.ApiCallback() {

			@Override
			public void serverCallback(JSONObject response) {
				saveUserInfo(response);
				fetchProfile();
			}
		});
		api.exec();
	}

	/**
	 * Uses the userId just saved. openMain runs only when all six profile fields parse, so a reply
	 * missing any of them leaves this screen open.
	 */
	protected void fetchProfile() {
		RequestParams params = new RequestParams();
		params.put("target_user_id", userId);
		UserApi api = new UserApi(getApplicationContext(), params, "getProfile", new UserApi.ApiCallback() {

			@Override
			public void serverCallback(JSONObject response) {
				try {
					GlobalApplication.setUserProfileName(prefs, response.getString("nickname"));
					GlobalApplication.setUserProfilePic(prefs, response.getString("profile_pic"));
					GlobalApplication.setUserProfileItemCount(prefs, response.getString("favorite_item_count"));
					GlobalApplication.setUserProfileShopCount(prefs, response.getString("favorite_shop_count"));
					GlobalApplication.setUserProfileFeedCount(prefs, response.getString("favorite_feed_count"));
					GlobalApplication.setUserProfileFolderCount(prefs, response.getString("magazine_count"));
					openMain();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		api.exec();

	}
	
	public synchronized Tracker getTracker() {
		if (tracker == null) {
			GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(this);
			tracker = googleAnalytics.newTracker(R.xml.global_tracker);
		}
		return tracker;
	}

	/**
	 * Returns true only when Play services report SUCCESS. A resolvable problem shows the
	 * library's error dialog with request code 9000 and keeps the screen open. Any other problem
	 * finishes the screen. Both failure paths return false.
	 */
	protected boolean checkPlayServices() {
		final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(this);
		if (result != ConnectionResult.SUCCESS) {
			if (googleAPI.isUserResolvableError(result)) {
				googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				finish();
			}
			return false;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		GlobalApplication.activityStack.add(this);
		prefs = new PreferenceStore(getApplicationContext());
		screenHelper = new ScreenHelper(getApplicationContext());
		// This class only dismisses the dialog in openMain. Back can cancel it, but touching
		// outside it cannot.
		progressDialog = new Dialog(this, R.style.supringDialog);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.addContentView(new ProgressBar(this), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// Runs before initContent so subclasses can use the Facebook login and share APIs from it.
		FacebookSdk.sdkInitialize(this);
		getTracker();
		initContent(savedState);
	}

	@Override
	protected void onDestroy() {
		clearCurrentActivity();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		clearCurrentActivity();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering on resume and clearing on pause keeps GlobalApplication pointing at the
		// screen in front.
		GlobalApplication.setCurrentActivity(this);
		currentActivity = this;
	}
}
