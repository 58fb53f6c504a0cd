/*
 * Lets the user report an item under one of four reasons and sends the choice as an "itemReport"
 * request through ItemApi. The request carries the item id, the shop id and a reason string. Each
 * reason button maps to a fixed type value in onClick, which then calls sendReport. The
 * ReportCallback is called with true only when the reply's "result" string equals "true". On any
 * other reply the dialog stays open and the caller hears nothing.
 */
package com.evvanex.android.activity.folder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.loopj.android.http.RequestParams;
import com.evvanex.android.R;
import com.evvanex.android.api.ItemApi;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportDialog extends Dialog implements View.OnClickListener{

	private Context context;
	private ReportCallback callback;
	private LinearLayout noneButton;
	private LinearLayout lewdButton;
	private LinearLayout incorrectButton;
	private LinearLayout etcButton;
	private int itemId;
	private int shopId;
	
	public interface ReportCallback {
		void onResult(boolean ok);
	}
	
	public ReportDialog(Context context, int itemId, int shopId, ReportCallback callback) {
		super(context, 
				android.R.style.Theme_Translucent_NoTitleBar);
		if(context instanceof Activity)
			setOwnerActivity((Activity) context);
		
		this.context = context;
		this.callback = callback;
		this.itemId = itemId;
		this.shopId = shopId;
	}

	private void sendReport(String type) {
		RequestParams params = new RequestParams();
		params.put("item_id", itemId);
		params.put("shop_id", shopId);
		params.put("type", type);
		
		new ItemApi(context, params, "itemReport", new ItemApi.ApiJSONObjectCallback() {
			@Override
			public void serverCallback(JSONObject json) {
				try {
					// A missing "result" key throws JSONException, which is printed, and the
					// callback is not called.
					if(json.getString("result").equals("true"))
						callback.onResult(true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).exec();
	}
	
	@Override
	public void onClick(View v) {
		
		String type = "";
		
		// Each button's id picks the reason string, so a new reason needs both a case here and a
		// listener in onCreate.
		switch(v.getId()) {
		case R.id.imageNoneBtn:
			type = "none";

			break;
		case R.id.lewdImageBtn:
			type = "lewd";
			
			break;
		case R.id.incorrectShopBtn:
			type = "incorrect";
			
			break;
		case R.id.etcBtn:
			type = "etc";
			
			break;
		}
		
		// A request goes out on every click, so tapping twice before the reply sends two reports.
		sendReport(type);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
	    lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    lpWindow.dimAmount = 0.8f;
	    getWindow().setAttributes(lpWindow);
		
		setContentView(R.layout.evvanex_list_item_info_report_dialog);
		// Touches that reach the root view's listener dismiss the dialog with no report and no
		// callback.
		getWindow().getDecorView().getRootView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return false;
			}
			
		});

		noneButton = (LinearLayout) findViewById(R.id.imageNoneBtn);
		lewdButton = (LinearLayout) findViewById(R.id.lewdImageBtn);
		incorrectButton = (LinearLayout) findViewById(R.id.incorrectShopBtn);
		etcButton = (LinearLayout) findViewById(R.id.etcBtn);
		noneButton.setOnClickListener(this);
		lewdButton.setOnClickListener(this);
		incorrectButton.setOnClickListener(this);
		etcButton.setOnClickListener(this);
	}
}
