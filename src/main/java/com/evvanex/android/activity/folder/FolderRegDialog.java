/*
 * Collects a name for a new folder and creates it with an "addFolder" request through FolderApi
 * whose only parameter is that name. Before sending, an empty name or one of 20 or more characters
 * is rejected with a toast and no request. The FolderRegCallback is called with true only when the
 * reply's "result" string equals "true". Any other reply leaves it uncalled and the dialog open.
 * The name field starts empty, and its Done key takes the same path as the register button.
 */
package com.evvanex.android.activity.folder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.evvanex.android.R;
import com.evvanex.android.api.FolderApi;

import org.json.JSONException;
import org.json.JSONObject;

public class FolderRegDialog extends Dialog implements View.OnClickListener{

	private Context context;
	private FolderRegCallback callback;
	private EditText nameInput;
	private LinearLayout regButton;
	private LinearLayout cancelButton;
	/**
	 * Static, so all instances share one field and each new dialog replaces the client stored by
	 * the previous one.
	 */
	protected static AsyncHttpClient httpClient;
	
	public interface FolderRegCallback {
		void onResult(boolean ok);
	}
	
	public FolderRegDialog(Context context, FolderRegCallback callback) {
		super(context, 
				android.R.style.Theme_Translucent_NoTitleBar);
		if(context instanceof Activity)
			setOwnerActivity((Activity) context);
		
		this.context = context;
		httpClient = new AsyncHttpClient();
		this.callback = callback;
	}
	
	private void addFolder(String name) {
		RequestParams params = new RequestParams();
		params.put("name", name);
		
		new FolderApi(context, params, "addFolder", new FolderApi.ApiJSONObjectCallback() {
			@Override
			public void serverCallback(JSONObject json) {
				try {
					// A reply without a "result" key throws JSONException, which is only printed,
					// so the callback is skipped.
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
		
		switch(v.getId()) {
		case R.id.magazineReg:
			String name = nameInput.getText().toString();
			// Checks run in order, empty first and then length: "" gets the first message and a
			// 25-character name gets the second.
			if(TextUtils.isEmpty(name)) {
				Toast.makeText(getContext(), context.getString(R.string.my_folder_list_3), Toast.LENGTH_SHORT).show();
			}
			else if(name.length() >= 20) {
				Toast.makeText(getContext(), context.getString(R.string.my_folder_list_4), Toast.LENGTH_SHORT).show();
			}
			else 
				addFolder(name);
			break;
		case R.id.magazineRegCancel:
			cancel();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
	    lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    lpWindow.dimAmount = 0.8f;
	    getWindow().setAttributes(lpWindow);
		
		setContentView(R.layout.my_folder_reg_dialog);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		window.setAttributes(lp);
		
		nameInput = (EditText) findViewById(R.id.magazineName);
		nameInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the Done action is consumed; returning false for other actions leaves them
				// to the default editor handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					regButton.performClick();
		            handled = true;
		        }
				return handled;
			}
		});
		
		cancelButton = (LinearLayout) findViewById(R.id.magazineRegCancel);
		cancelButton.setOnClickListener(this);
		regButton = (LinearLayout) findViewById(R.id.magazineReg);
		regButton.setOnClickListener(this);
	}
}
