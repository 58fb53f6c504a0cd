/*
 * Fetches the user's profile with a GET request and passes its data object to the caller's
 * callback. The constructor adds the stored user id and token to the caller's parameters. exec
 * checks connectivity and invokes the named method by reflection. A false result shows the
 * server's msg as a toast, and parse errors or transport failures show the network error toast.
 */
package com.evvanex.android.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evvanex.android.R;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class UserApi extends ServerApi{
	
	private ApiCallback apiCallback;
	private String methodName;
	
	public UserApi(Context context,RequestParams params,String methodName,ApiCallback callback){
		super(context);
		this.params = params;
		this.apiCallback = callback;
		this.methodName = methodName;
		// Mutates the caller's RequestParams, so the caller does not need to add these keys.
		this.params.put("user_id", USER_ID);
		this.params.put("token", USER_TOKEN);
	}
	/* 외부 api call을 위한 method */
	public void exec(){
		Class<?>[] paramSig = {};
		Class<?>[] paramString = new Class<?>[] {String.class};
		Class<?>[] paramInt = new Class<?>[] {int.class};
		
		if( ! conntectCheck() ) return;
		
		try {
			// methodName must be getProfile, the only request method here; any other name throws,
			// and it is only printed.
			Method exeMethod = getClass().getDeclaredMethod(methodName, paramSig);
			exeMethod.invoke(this, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getProfile(){
		httpConnect.get("http://www.shopapp.example/api/user/profile", params, new AsyncHttpResponseHandler() {
			@Override 
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String jsonString = new String(responseBody,"UTF-8");	
					JSONObject jsonData = new JSONObject(jsonString);

					if( ! jsonData.getBoolean("result") ){
						String msg = jsonData.getString("msg");
						showFailMessage(msg);
						return;
					}
					// The callback receives only the nested data object, not result or msg.
					jsonData = jsonData.getJSONObject("data");
					apiCallback.serverCallback(jsonData);
				}catch (Exception e) {
					e.printStackTrace();
					showFailMessage(mContext.getString(R.string.app_error_network));
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showFailMessage(mContext.getString(R.string.app_error_network));
			}
		});
	}		
	
	public interface ApiCallback {
		public void serverCallback(JSONObject res);
	}
}
