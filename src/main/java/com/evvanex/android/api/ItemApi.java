/*
 * Sends the item requests (detail, country list, item lists, add, favorite, report, count
 * increase) and returns the replies to the caller. A constructor keeps the caller's RequestParams,
 * adds user_id and token to it, and stores one callback. exec then runs the request method named
 * by methodName through reflection. Each method issues a GET through httpConnect and decodes the
 * UTF-8 JSON reply. On a true result it unwraps data or passes the whole reply to the callback; on
 * false it shows the server's msg. The read and list calls also replace an empty message with the
 * network-error string when parsing fails.
 */
package com.evvanex.android.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evvanex.android.R;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemApi extends ServerApi{

	/**
	 * Set only by the JSONArray constructor; getItemList and getJoinItemList pass their data
	 * arrays to it.
	 */
	private ApiCallback apiCallback;
	/**
	 * Set only by the JSONObject constructor; every other request method calls it, and would throw
	 * inside its try if it were null.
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
     * par is used by reference, so the caller's object itself gains user_id and token.
     */
    public ItemApi(Context context, RequestParams par, String mName,  ApiCallback apiCallback) {
        super(context);
        params = par;
        this.apiCallback = apiCallback;
        methodName = mName;

        params.put("user_id", USER_ID);
        params.put("token", USER_TOKEN);
    }

    public ItemApi(Context context, RequestParams par, String mName, ApiJSONObjectCallback apiCallback) {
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
		// When conntectCheck returns false, the named method never runs, so no request, callback
		// or message follows.
		if(conntectCheck()){
			try {
				// Calls the no-argument method named by methodName
				getClass().getDeclaredMethod(methodName, noParams).invoke(this);
		    } catch (Exception e) {
		    	// A name that does not match a no-argument method declared in this class is only
		    	// printed here.
		    	e.printStackTrace();
		    }
		}
	}    
    
	/**
	 * Private, so it is reachable only through exec with "itemDetail"; getDeclaredMethod finds
	 * private methods and invoke allows them from inside this class.
	 */
	private void itemDetail(){
		httpConnect.get("http://www.shopapp.example/shopapp/item/detail", params, new AsyncHttpResponseHandler() {
			// Lives on the handler so that the catch can see whether msg was already read before
			// the failure.
			String status = "";

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			    // Read before the try so the catch can fall back to it without another lookup that
			    // might itself fail.
			    String networkError = mContext.getString(R.string.app_error_network);
				try {
					String response = new String(responseBody, "UTF-8");
					JSONObject json = new JSONObject(response);
					if (!json.getBoolean("result")) {
						status = json.getString("msg");
						showFailMessage(status);
					} else {
					    // Passes only the inner data object, not the reply wrapper, so the
					    // callback receives the item fields directly.
					    json = json.getJSONObject("data");
						apiJSONObjectCallback.serverCallback(json);
					}
				} catch (Exception e) {
				    e.printStackTrace();
					// Example: {"result":false} with no msg throws in getString while status is
					// still empty, so the network-error string is shown. If status was already
					// set, it is shown again.
					if (status == null || "".equals(status)) {
						status = networkError;
					}
					showFailMessage(status);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			    showFailMessage(mContext.getString(R.string.app_error_network));
			}
		});
	}
	
	/**
	 * Reads data as an object even though the endpoint returns a country list, so a reply whose
	 * data is an array fails getJSONObject and shows the network-error string.
	 */
	public void getCountryItem(){
		httpConnect.get("http://www.shopapp.example/shopapp/item/country/list", params,
				new AsyncHttpResponseHandler() {
					String status = "";

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					    String networkError = mContext.getString(R.string.app_error_network);
						try {
							String response = new String(responseBody, "UTF-8");
							JSONObject json = new JSONObject(response);
							if (!json.getBoolean("result")) {
								status = json.getString("msg");
								showFailMessage(status);
							} else {
							    json = json.getJSONObject("data");
								apiJSONObjectCallback.serverCallback(json);
							}
						} catch (Exception e) {
						    e.printStackTrace();
							if (status == null || "".equals(status)) {
								status = networkError;
							}
							showFailMessage(status);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					    showFailMessage(mContext.getString(R.string.app_error_network));
					}
				});
	}
	
	/**
	 * Needs the JSONArray constructor; the empty-status fallback in its catch works as in
	 * itemDetail.
	 */
	public void getItemList(){
		httpConnect.get("http://www.shopapp.example/shopapp/item/list", params,
				new AsyncHttpResponseHandler() {
					String status = "";

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					    String networkError = mContext.getString(R.string.app_error_network);
						try {
							String response = new String(responseBody, "UTF-8");
							JSONObject json = new JSONObject(response);
							if (!json.getBoolean("result")) {
								status = json.getString("msg");
								showFailMessage(status);
							} else {
							    JSONArray jsonArray = json.getJSONArray("data");
								apiCallback.serverCallback(jsonArray);
							}
						} catch (Exception e) {
						    e.printStackTrace();
							if (status == null || "".equals(status)) {
								status = networkError;
							}
							showFailMessage(status);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					    showFailMessage(mContext.getString(R.string.app_error_network));
					}
				});
	}
	
	/**
	 * Same handling as getItemList for the joined-items list, so it also needs the JSONArray
	 * constructor.
	 */
	public void getJoinItemList(){
		httpConnect.get("http://www.shopapp.example/shopapp/item/join/list", params,
				new AsyncHttpResponseHandler() {
					String status = "";

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					    String networkError = mContext.getString(R.string.app_error_network);
						try {
							String response = new String(responseBody, "UTF-8");
							JSONObject json = new JSONObject(response);
							if (!json.getBoolean("result")) {
								status = json.getString("msg");
								showFailMessage(status);
							} else {
							    JSONArray jsonArray = json.getJSONArray("data");
								apiCallback.serverCallback(jsonArray);
							}
						} catch (Exception e) {
						    e.printStackTrace();
							if (status == null || "".equals(status)) {
								status = networkError;
							}
							showFailMessage(status);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					    showFailMessage(mContext.getString(R.string.app_error_network));
					}
				});
	}
	
	/**
	 * Passes the whole reply to the callback on success. Parse errors are only printed, so a
	 * malformed reply shows nothing, unlike the read calls above.
	 */
	public void insertItem(){
        httpConnect.get("http://www.shopapp.example/shopapp/item/add", params, new AsyncHttpResponseHandler() {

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
	 * Uses the same favorite endpoint and the same handling as likeItem, so the server's action
	 * depends only on the params the caller put in.
	 */
	public void itemLikeRemove(){
	    httpConnect.get("http://www.shopapp.example/shopapp/item/favorite", params, new AsyncHttpResponseHandler() {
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
	 * Needs the JSONObject constructor; on a false result the server's msg is shown, and parse
	 * errors are only printed.
	 */
	public void itemReport(){
	    httpConnect.get("http://www.shopapp.example/shopapp/item/report", params, new AsyncHttpResponseHandler() {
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
	 * Same request and handling as itemLikeRemove; the whole reply goes to the JSONObject
	 * callback.
	 */
	public void likeItem(){
	    httpConnect.get("http://www.shopapp.example/shopapp/item/favorite", params, new AsyncHttpResponseHandler() {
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
	 * Sends the count-increase request and passes the whole reply on. Like the other write calls,
	 * it shows nothing when the reply cannot be parsed.
	 */
	public void evvanexCount(){
	    httpConnect.get("http://www.shopapp.example/shopapp/item/shopappcount/increase", params, new AsyncHttpResponseHandler() {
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
	            // HTTP error statuses and connection failures always end with the fixed
	            // network-error string.
	            showFailMessage(mContext.getString(R.string.app_error_network));
	        }
	    });
	}
}
