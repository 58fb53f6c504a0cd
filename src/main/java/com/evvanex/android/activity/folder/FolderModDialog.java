/*
 * Lets the user edit a folder's name, prefilled with the current one, and saves it with a
 * "modFolder" request through FolderApi. The request carries the new name and the folder id as
 * "magazine_id". Input is checked first: an empty name, or one of 20 or more characters, only
 * shows a toast. The ModCallback receives true and the submitted name only when the reply's
 * "result" string is "true". Otherwise nothing is called and the dialog stays open, so closing it
 * is left to the callback. The keyboard's Done action goes through the save button's click
 * handler.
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

import com.loopj.android.http.RequestParams;
import com.evvanex.android.R;
import com.evvanex.android.api.FolderApi;

import org.json.JSONException;
import org.json.JSONObject;

public class FolderModDialog extends Dialog implements View.OnClickListener{

	private Context context;
	private ModCallback callback;
	private EditText nameInput;
	private LinearLayout regButton;
	private LinearLayout cancelButton;
	private int folderId;
	private String folderName;
	
	public interface ModCallback {
		void onResult(boolean pOk, String pFolderName);
	}
	
	public FolderModDialog(Context context, int folderId, String name, ModCallback callback) {
		super(context, 
				android.R.style.Theme_Translucent_NoTitleBar);
		if(context instanceof Activity)
			setOwnerActivity((Activity) context);
		
		this.context = context;
		this.callback = callback;
		this.folderId = folderId;
		this.folderName = name;
	}
	
	/**
	 * The name is final so the anonymous callback can hand back exactly the string that was sent.
	 */
	private void modifyFolder(final String name) {
		RequestParams params = new RequestParams();
		params.put("name", name);
		params.put("magazine_id", this.folderId);

		new FolderApi(context, params, "modFolder", new FolderApi.ApiJSONObjectCallback() {
			@Override
			public void serverCallback(JSONObject json) {
				try {
					if(json.getString("result").equals("true"))
						callback.onResult(true, name);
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
			// Length limit example: a 19-character name is sent and a 20-character name is
			// rejected; names are not trimmed, so a lone space passes the empty check.
			if(TextUtils.isEmpty(name)) {
				Toast.makeText(getContext(), context.getString(R.string.my_folder_list_3), Toast.LENGTH_SHORT).show();
			}
			else if(name.length() >= 20) {
				Toast.makeText(getContext(), context.getString(R.string.my_folder_list_4), Toast.LENGTH_SHORT).show();
			}
			else 
				modifyFolder(name);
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
		
		setContentView(R.layout.my_folder_mod_dialog);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		window.setAttributes(lp);
		
		nameInput = (EditText) findViewById(R.id.magazineName);
		nameInput.setText(folderName);
		nameInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Reuses onClick, so Done applies the same empty and length checks as tapping
					// the button; regButton is assigned later in onCreate, before any editor
					// action can fire.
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
