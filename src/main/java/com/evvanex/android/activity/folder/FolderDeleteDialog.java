/*
 * Shows a dimmed confirmation dialog for removing one folder; on confirm it sends a "delFolder"
 * request through FolderApi with the folder id as "magazine_id". The caller's DeleteCallback is
 * called only when the JSON reply's "result" string equals "true", and then with true. Any other
 * result leaves the callback uncalled and the dialog open, and a missing key is only printed.
 * Cancelling, or a touch handled by the root view, closes the dialog without a request.
 */
package com.evvanex.android.activity.folder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.loopj.android.http.RequestParams;
import com.evvanex.android.R;
import com.evvanex.android.api.FolderApi;

import org.json.JSONException;
import org.json.JSONObject;

public class FolderDeleteDialog extends Dialog implements View.OnClickListener{

	private Context context;
	private DeleteCallback callback;
	private LinearLayout deleteButton;
	private LinearLayout cancelButton;
	/**
	 * Sent as the "magazine_id" request parameter and never changed after construction.
	 */
	private int folderId;
	
	public interface DeleteCallback {
		void onResult(boolean ok);
	}
	
	public FolderDeleteDialog(Context context, int folderId, DeleteCallback callback) {
		super(context, 
				android.R.style.Theme_Translucent_NoTitleBar);
		// Only an Activity context can become the owner activity; any other context leaves the
		// owner unset.
		if(context instanceof Activity)
			setOwnerActivity((Activity) context);
		
		this.context = context;
		this.callback = callback;
		this.folderId = folderId;
	}

	private void deleteFolder() {
		RequestParams params = new RequestParams();
					
		params.put("magazine_id", this.folderId);
		
		new FolderApi(context, params, "delFolder", new FolderApi.ApiJSONObjectCallback() {
			@Override
			public void serverCallback(JSONObject json) {
				try {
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
		
		// Clicks from views other than the two buttons fall through the switch and do nothing.
		switch(v.getId()) {
		case R.id.magazineDelCancel:
			cancel();
			break;
		case R.id.magazineDel:
			deleteFolder();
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
		
		setContentView(R.layout.my_folder_del_dialog);
		// Touches that reach the root view's own listener dismiss the dialog; returning false
		// leaves the event unconsumed.
		getWindow().getDecorView().getRootView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return false;
			}
			
		});
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		window.setAttributes(lp);

		deleteButton = (LinearLayout) findViewById(R.id.magazineDel);
		cancelButton = (LinearLayout) findViewById(R.id.magazineDelCancel);
		deleteButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}
}
