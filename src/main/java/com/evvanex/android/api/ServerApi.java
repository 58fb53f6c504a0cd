/*
 * Holds the state the request classes share: the context used for toasts and connectivity checks,
 * the user id and token read from preferences, the request parameters, and the HTTP client the
 * subclasses send through.
 */
package com.evvanex.android.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.evvanex.android.R;
import com.evvanex.android.lib.PreferenceStore;

public class ServerApi {
	
	private final int DEFAULT_TIMEOUT = 50000;
	protected Context mContext;
	protected PreferenceStore pref;
	protected String USER_TOKEN;
	protected String USER_ID;
	
	protected RequestParams params;
	protected static AsyncHttpClient httpConnect;
	
	public ServerApi(Context context){
		mContext = context;
		// httpConnect is static, so every constructor replaces the one client all instances share,
		// with a 50-second timeout; later requests from any instance go through the most recently
		// created client.
		httpConnect = new AsyncHttpClient();
		httpConnect.setTimeout(DEFAULT_TIMEOUT);
		params = new RequestParams();
		pref = new PreferenceStore(context);
		// Missing preference values become empty strings, so subclasses always have non-null
		// values to put into params.
		USER_TOKEN = pref.getString("USER_TOKEN", "");
		USER_ID =  pref.getString("USSER_ID", "");
	}
	
	public boolean conntectCheck(){
		ConnectivityManager conntectManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conntectManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active; both that case and a
		// network that isn't connected show the error toast and stop exec before any request.
		if (networkInfo == null || !networkInfo.isConnected()){
			showFailMessage(mContext.getString(R.string.app_error_network));
			return false;
		}
		return true;
	}
	
	public void showFailMessage(String msg){
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
}
