/*
 * Base for the app's fragments, parallel to the activity base: subclasses supply only createView,
 * and onCreateView keeps the returned view in rootView. The user id, token and hostActivity are
 * static, so every fragment instance shares whatever was loaded or assigned last. bindProfileCount
 * reloads the stored credentials, requests the profile, saves its six fields into preferences, and
 * then shows one stored count in a TextView. Which count is shown is chosen by a type string.
 */
package com.evvanex.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.RequestParams;
import com.evvanex.android.GlobalApplication;
import com.evvanex.android.R;
import com.evvanex.android.api.UserApi;
import com.evvanex.android.lib.PreferenceStore;
import com.evvanex.android.util.ScreenHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for fragments. onCreateView fills hostActivity, screenHelper, the user fields and the
 * tracker before it calls createView.
 */
public abstract class BaseFragment extends Fragment {
	private View rootView;
	/**
	 * Static, so it holds the activity of whichever fragment last built its view. getTracker reads
	 * it, which is why onCreateView assigns it before calling getTracker.
	 */
	public static Activity hostActivity;
	protected static String userId;
	protected static String userToken;

	protected PreferenceStore prefs;
	protected ScreenHelper screenHelper;
	protected Tracker tracker;

	public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedState);

	public void loadUserPrefs() {
		prefs = new PreferenceStore(GlobalApplication.getInstance());
		userId = prefs.getString("USSER_ID", "");
		userToken = prefs.getString("USER_TOKEN", "");
	}

	/**
	 * type "shop" shows the favorite shop count and "folder" the magazine count. Any other value
	 * still saves the profile but leaves target untouched. loadUserPrefs runs first so the request
	 * uses the latest stored userId.
	 */
	protected void bindProfileCount(final TextView target, final String type) {
		loadUserPrefs();
		RequestParams params = new RequestParams();
		params.put("target_user_id", userId);

		UserApi api = new UserApi(GlobalApplication.getInstance(), params, "getProfile", new UserApi.ApiCallback() {

			@Override
			public void serverCallback(JSONObject response) {
				try {
					GlobalApplication.setUserProfileName(prefs, response.getString("nickname"));
					GlobalApplication.setUserProfilePic(prefs, response.getString("profile_pic"));
					GlobalApplication.setUserProfileItemCount(prefs, response.getString("favorite_item_count"));
					GlobalApplication.setUserProfileShopCount(prefs, response.getString("favorite_shop_count"));
					GlobalApplication.setUserProfileFeedCount(prefs, response.getString("favorite_feed_count"));
					GlobalApplication.setUserProfileFolderCount(prefs, response.getString("magazine_count"));

					// type must be non-null, since equals is called on it. The value shown is read
					// back through GlobalApplication after being saved just above.
					if (type.equals("shop")) {
						target.setText(GlobalApplication.getUserProfileShopCount(prefs));
					} else if (type.equals("folder")) {
						target.setText(GlobalApplication.getUserProfileFolderCount(prefs));
					}
				} catch (JSONException e) {
					// A missing key stops the remaining saves and the text update, leaving target
					// as it was.
					e.printStackTrace();
				}
			}
		});
		api.exec();
	}

	public synchronized Tracker getTracker() {
		if (tracker == null) {
			GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(hostActivity);
			tracker = googleAnalytics.newTracker(R.xml.global_tracker);
		}
		return tracker;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		hostActivity = getActivity();
		screenHelper = new ScreenHelper(hostActivity);
		loadUserPrefs();
		getTracker();
		// rootView keeps the subclass's view, and returning it is what hands it to the fragment
		// framework.
		rootView = createView(inflater, container, savedState);
		return rootView;
	}
}
