/*
 * Sends shop-related GET requests and delivers the parsed reply through one of two callback types.
 * The constructor chosen decides which callback field is set, and exec then invokes the named
 * request method by reflection after a connectivity check. List and search methods pass an array
 * from the reply to ApiCallback, while the update and add methods pass the whole reply object to
 * ApiJSONObjectCallback. A false result shows the server's msg as a toast and delivers nothing.
 */
package com.evvanex.android.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evvanex.android.R;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopApi extends ServerApi{
	
	private String methodName;
	/**
	 * Only one of these two callbacks is set, depending on which constructor ran; the other stays
	 * null.
	 */
	private ApiCallback apiCallback;
	private ApiJSONObjectCallback apiJSONObjectCallback;
	
	/**
	 * Adds the stored user_id and token to the caller's own RequestParams object, so the caller
	 * sees them afterwards. Use this constructor for getShop, getMyShop and getSearchShop.
	 */
	public ShopApi(Context context,RequestParams params,String methodName,ApiCallback callback){
		super(context);
		this.params = params;
		this.apiCallback = callback;
		this.methodName = methodName;
		this.params.put("user_id", USER_ID);
		this.params.put("token", USER_TOKEN); 
	}
	/**
	 * Use this constructor for modMyShopList, setShopFavorite and addShop, which hand over the
	 * whole reply object.
	 */
	public ShopApi(Context context,RequestParams params,String methodName,ApiJSONObjectCallback callback){
		super(context);
		this.params = params;
		this.apiJSONObjectCallback = callback;
		this.methodName = methodName;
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
			// getDeclaredMethod also finds private methods such as addShop, and because the call
			// is made from inside ShopApi the reflective access check passes; an unknown name only
			// prints a stack trace.
			Method exeMethod = getClass().getDeclaredMethod(methodName, paramSig);
			exeMethod.invoke(this, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/* shop API */
	public void getShop(){
		httpConnect.get("http://www.shopapp.example/api/shop/list", params, new AsyncHttpResponseHandler() {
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
					JSONArray jsonArr = jsonData.getJSONArray("data");
					// If this instance came from the object-callback constructor, apiCallback is
					// null here; the exception lands in the catch below and shows the network
					// error toast.
					apiCallback.serverCallback(jsonArr);
				}catch (Exception e) {
					e.printStackTrace();
					showFailMessage(mContext.getString(R.string.app_error_network));
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showFailMessage(mContext.getString(R.string.app_error_network));
			}
		});
	}
	
	/* shop API */
	public void getMyShop(){
		httpConnect.get("http://www.shopapp.example/api/user/myshop", params, new AsyncHttpResponseHandler() {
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
					JSONArray jsonArr = jsonData.getJSONArray("data");
					apiCallback.serverCallback(jsonArr);
				}catch (Exception e) {
					// Parse errors, a missing data array and callback exceptions all surface as
					// the same network error toast as a transport failure.
					showFailMessage(mContext.getString(R.string.app_error_network));
				}
			}
			
			@Override 
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showFailMessage(mContext.getString(R.string.app_error_network));
			}
		});
	}
	public void modMyShopList(){
		httpConnect.get("http://www.shopapp.example/api/user/myshop/upsert", params, new AsyncHttpResponseHandler() {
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
					// Passes the whole reply, including result, rather than only its data field.
					apiJSONObjectCallback.serverCallback(jsonData);
				}catch (Exception e) {
					// Exceptions here are only printed; no toast is shown and no callback runs.
					e.printStackTrace();
				}
			}
			
			@Override 
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showFailMessage(mContext.getString(R.string.app_error_network));
			}
		});
	}
	public void setShopFavorite(){
		// Sends to the same URL as modMyShopList with identical handling, so the two differ only
		// in the params the caller supplies.
		httpConnect.get("http://www.shopapp.example/api/user/myshop/upsert", params, new AsyncHttpResponseHandler() {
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
					apiJSONObjectCallback.serverCallback(jsonData);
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
	/* 검색 */
	public void getSearchShop(){
		httpConnect.get("http://www.shopapp.example/api/search", params, new AsyncHttpResponseHandler() { 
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
					// Results must be nested as data.shop; any other shape throws, and that is
					// only printed.
					JSONArray jsonArr = jsonData.getJSONObject("data").getJSONArray("shop");
					apiCallback.serverCallback(jsonArr);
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
	
	/* 샵 등록 */ 
	private void addShop(){
		// Private, so the only way in is exec with this name.
		httpConnect.get("http://www.shopapp.example/api/shop/add", params, new AsyncHttpResponseHandler() {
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
					apiJSONObjectCallback.serverCallback(jsonData);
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
	 * Receives the array from the list and search requests.
	 */
	public interface ApiCallback {
		public void serverCallback(JSONArray res);
	}
	
	/**
	 * Receives the whole reply object from the update and add requests.
	 */
	public interface ApiJSONObjectCallback {
		public void serverCallback(JSONObject res);
	}
}
