/*
 * Base for the app's screens: onCreate records this instance in the static currentActivity,
 * appContext and GlobalApplication.activityStack, then reads the stored user id and token into
 * static fields and creates the analytics tracker. Only after that does it call the subclass's
 * initContent. Because userId and userToken are static, every subclass sees the values loaded most
 * recently. refreshProfile builds on that state: it sends userId to the getProfile call, copies
 * the reply into preferences through GlobalApplication setters and redraws the given drawer
 * adapter.
 */
package com.evvanex.android.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.RequestParams;
import com.evvanex.android.GlobalApplication;
import com.evvanex.android.R;
import com.evvanex.android.adapter.DrawerMenuAdapter;
import com.evvanex.android.api.UserApi;
import com.evvanex.android.lib.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Set in onCreate; being static, they hold whatever the most recently created subclass
	 * instance stored.
	 */
	public static Context appContext;
	public static Activity currentActivity;
	protected PreferenceStore prefs;
	protected RequestParams requestParams;

	protected static String userId;
	protected static String userToken;
	protected Tracker tracker;

	abstract protected void initContent(Bundle savedState);

	/**
	 * Both keys fall back to an empty string, so before a login stores them userId and userToken
	 * are empty rather than null.
	 */
	public void loadUserPrefs() {
		prefs = new PreferenceStore(appContext);
		userId = prefs.getString("USSER_ID", "");
		userToken = prefs.getString("USER_TOKEN", "");
	}

	/**
	 * The request runs through exec and its reply arrives in the callback. The setters run in
	 * order, so a reply missing a key keeps the fields written before it, and the adapter is not
	 * redrawn.
	 */
	protected void refreshProfile(final DrawerMenuAdapter adapter) {
		RequestParams params = new RequestParams();
		params.put("target_user_id", userId);

		UserApi api = new UserApi(currentActivity, params, "getProfile", new UserApi.ApiCallback() {

			@Override
			public void serverCallback(JSONObject response) {
				try {
					GlobalApplication.setUserProfileName(prefs, response.getString("nickname"));
					GlobalApplication.setUserProfilePic(prefs, response.getString("profile_pic"));
					GlobalApplication.setUserProfileItemCount(prefs, response.getString("favorite_item_count"));
					GlobalApplication.setUserProfileShopCount(prefs, response.getString("favorite_shop_count"));
					GlobalApplication.setUserProfileFeedCount(prefs, response.getString("favorite_feed_count"));
					GlobalApplication.setUserProfileFolderCount(prefs, response.getString("magazine_count"));

					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		api.exec();
	}

	/**
	 * Builds the tracker from the global_tracker config on first use only; synchronized so two
	 * concurrent first calls cannot each create one.
	 */
	public synchronized Tracker getTracker() {
		if (tracker == null) {
			GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(this);
			tracker = googleAnalytics.newTracker(R.xml.global_tracker);
		}
		return tracker;
	}

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		currentActivity = BaseActivity.this;
		GlobalApplication.activityStack.add(this);
		appContext = getApplicationContext();
		loadUserPrefs();
		getTracker();
		// initContent comes last so subclasses can rely on prefs, userId, userToken and tracker
		// being ready.
		initContent(savedState);
	}

}
