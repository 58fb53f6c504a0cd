/*
 * Sends the folder requests (add, delete, update, list, item list) and returns the replies to the
 * caller. Construction stores the caller's RequestParams, adds user_id and token to it, and keeps
 * exactly one of two callback types. exec then picks the request method by name through
 * reflection. Every request is a GET through httpConnect whose JSON reply carries a boolean
 * result. On true, the list calls pass the data array to the JSONArray callback and the change
 * calls pass the whole reply to the JSONObject callback. On false, a message is shown through
 * showFailMessage.
 */
package com.evvanex.android.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evvanex.android.R;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class FolderApi extends ServerApi{

	/**
	 * Non-null only after the JSONArray constructor; getFolderList and getFolderItemList rely on
	 * it.
	 */
	private ApiCallback apiCallback;
	/**
	 * Non-null only after the JSONObject constructor; addFolder, delFolder and modFolder rely on
	 * it.
	 */
	private ApiJSONObjectCallback apiJSONObjectCallback;
	private String methodName;

    public interface ApiCallback{ 
        public void serverCallback(JSONArray response);
    }

    public interface ApiJSONObjectCallback{ 
        public void serverCallback(JSONObject response);
    }
    
    /**
     * The puts act on the caller's par object itself, so reusing that object for a later request
     * carries these keys along.
     */
    public FolderApi(Context context, RequestParams par, String mName,  ApiCallback apiCallback) {
        super(context);
        params = par;
        this.apiCallback = apiCallback;
        methodName = mName;
        
        params.put("user_id", USER_ID);
        params.put("token", USER_TOKEN);
    }
    
    public FolderApi(Context context, RequestParams par, String mName, ApiJSONObjectCallback apiCallback) {
        super(context);
        params = par;
        apiJSONObjectCallback = apiCallback;
        methodName = mName;
        
        params.put("user_id", USER_ID);
        params.put("token", USER_TOKEN);
    }
    
	public void exec(){
		Class[] paramString = new Class[]{String.class};
		Class[] paramInt = new Class[]{int.class};
		Class[] noParams = new Class[0];
		// No request is made, and no callback or message follows, when conntectCheck returns
		// false.
		if(conntectCheck()){
			try {
				// Calls the no-argument method named by methodName
				getClass().getDeclaredMethod(methodName, noParams).invoke(this);
		    } catch (Exception e) {
		    	// A methodName that matches no no-argument method declared here ends in this
		    	// printout only, with no visible effect for the user.
		    	e.printStackTrace();
		    }
		}
	}

    /**
     * Private, so outside code reaches it only by passing "addFolder" to exec. getDeclaredMethod
     * also finds private methods, and invoke accepts them because the call is made from inside
     * this class.
     */
    private void addFolder() {
        httpConnect.get("http://www.shopapp.example/shopapp/magazine/add", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody, "UTF-8");
                    JSONObject json = new JSONObject(response);
                    if (!json.getBoolean("result")) {
                        String status = json.getString("msg");
                        showFailMessage(status);
                    } else {
                        apiJSONObjectCallback.serverCallback(json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showFailMessage(mContext.getString(R.string.app_error_network));
            }
        });
    }

    /**
     * Private like addFolder and reached only through exec; it needs the JSONObject constructor.
     */
    private void delFolder() {
        httpConnect.get("http://www.shopapp.example/shopapp/magazine/delete", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody, "UTF-8");
                    JSONObject json = new JSONObject(response);
                    if (!json.getBoolean("result")) {
                    	// The value read here is discarded, but if msg is absent the JSONException
                    	// jumps to the catch and no message is shown at all.
                    	json.getString("msg");
                    	// A false result always shows the fixed my_folder_del string, whatever the
                    	// server's msg says.
                    	showFailMessage(mContext.getString(R.string.my_folder_del));
                    } else {
                        apiJSONObjectCallback.serverCallback(json);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showFailMessage(mContext.getString(R.string.app_error_network));
            }
        });
    }
    
    /**
     * Private and reached only through exec; it needs the JSONArray constructor because it passes
     * the data array on.
     */
    private void getFolderList() {
        httpConnect.get("http://www.shopapp.example/shopapp/magazine/list", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String response = new String(responseBody, "UTF-8");
                            JSONObject json = new JSONObject(response);
                            if (!json.getBoolean("result")) {
                                String status = json.getString("msg");
                                showFailMessage(status);
                            } else {
                                JSONArray data = json.getJSONArray("data");
                                apiCallback.serverCallback(data);
                            }
                        } catch (Exception e) {
                            // Any parse failure shows the network-error string. Example:
                            // {"result":true} with no data key throws in getJSONArray and ends
                            // here.
                            showFailMessage(mContext.getString(R.string.app_error_network));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                            Throwable error) {
                        showFailMessage(mContext.getString(R.string.app_error_network));
                    }
                });
    }

    /**
     * Private and reached only through exec; on success the whole reply object, not a data field,
     * goes to the callback.
     */
    private void modFolder() {
        httpConnect.get("http://www.shopapp.example/shopapp/magazine/update", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody, "UTF-8");
                    JSONObject json = new JSONObject(response);
                    if (!json.getBoolean("result")) {
                        String status = json.getString("msg");
                        showFailMessage(status);
                    } else {
                        apiJSONObjectCallback.serverCallback(json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showFailMessage(mContext.getString(R.string.app_error_network));
            }
        });
    }
    
    
    /**
     * Public, unlike the other folder requests, so it can also be called directly without going
     * through exec's conntectCheck.
     */
    public void getFolderItemList() {
        httpConnect.get("http://www.shopapp.example/shopapp/magazine/item/list", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String response = new String(responseBody, "UTF-8");
                            JSONObject json = new JSONObject(response);
                            if (!json.getBoolean("result")) {
                                String status = json.getString("msg");
                                showFailMessage(status);
                            } else {
                                JSONArray data = json.getJSONArray("data");
                                apiCallback.serverCallback(data);
                            }
                        } catch (Exception e) {
                            // Unlike getFolderList, a parse failure here is only printed, so the
                            // user sees no message when data is missing or the JSON is invalid.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                            Throwable error) {
                        // Reached on HTTP error statuses and connection failures; it always shows
                        // the fixed network-error string.
                        showFailMessage(mContext.getString(R.string.app_error_network));
                    }
                });
    }
    
    
}
