/*
 * Edits a tag string prefilled by the caller and hands the result back through TagCallback, with
 * no network request. Focusing or tapping the input reveals a keyword bar and a button that
 * inserts "#" at the cursor. The back key on the custom input hides both again. Done with nonempty
 * text calls the callback with true and the text but does not dismiss, which leaves that to the
 * caller. keywordBar is found in onCreate and addKeyButton in initViews, and the listeners set up
 * in initViews use both.
 */
package com.evvanex.android.activity.folder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvanex.android.R;
import com.evvanex.android.lib.BackPressEditText;

public class TagModDialog extends Dialog implements View.OnClickListener{

	private Context context;
	private String tagText;
	private TagCallback callback;
	private LinearLayout cancelButton;
	private LinearLayout doneButton;
	private BackPressEditText tagInput;
	private ImageButton addKeyButton;
	private LinearLayout keywordBar;
	/**
	 * Installed on the input in initViews; it hides the two helpers, the reverse of what focus or
	 * a tap on the input shows.
	 */
	private BackPressEditText.OnBackPressListener backPressListener = new BackPressEditText.OnBackPressListener() {
		@Override
		public void onBackPressed() {
			keywordBar.setVisibility(View.GONE);
			addKeyButton.setVisibility(View.GONE);
		}
	};
	
	public interface TagCallback {
		void onDone(boolean pOk, String pName);
	}
	
	public TagModDialog(Context context, String tagText, TagCallback callback) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		if(context instanceof Activity)
			setOwnerActivity((Activity) context);
		
		this.context = context;
		this.tagText = tagText;
		this.callback = callback;
	}
	
	private void initViews() {
		tagInput = (BackPressEditText) findViewById(R.id.modTitle);
		addKeyButton = (ImageButton) findViewById(R.id.addKeyBtn);
		tagInput.setText(tagText);
		addKeyButton.setOnClickListener(this);
		tagInput.setOnClickListener(this);
		tagInput.setOnBackPressListener(backPressListener);
		tagInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs on both gaining and losing focus, since hasFocus is not checked; each time
				// it moves the cursor to the end and shows the helpers.
				tagInput.setSelection(tagInput.getText().length());
				keywordBar.setVisibility(View.VISIBLE);
				addKeyButton.setVisibility(View.VISIBLE);
			}
		});
	}

	// Inserts addKey at the cursor position
	public void insertText(EditText tagInput, String addKey){
		String previous = tagInput.getText().toString();
		// Example: text "abc" with the cursor at 2 and addKey "#" becomes "ab#c" with the cursor
		// set to 3, just after the "#".
		int cursor = tagInput.getSelectionStart();
		
		String headStr = previous.substring(0, cursor);
		String footStr = previous.substring(cursor, previous.length());
		
		headStr += addKey;

		tagInput.setText(headStr + footStr);
		// Advances by one, matching the single "#" that onClick inserts.
		tagInput.setSelection(cursor+1);
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		case R.id.textModDone:
			String name = tagInput.getText().toString();
			// Only emptiness is checked here; unlike the folder name dialogs, there is no length
			// limit.
			if(TextUtils.isEmpty(name)) {
				Toast.makeText(getContext(), "태그를 입력하세요", Toast.LENGTH_SHORT).show();
			}
			else 
				callback.onDone(true, name);
			break;
		case R.id.textModCancel:
			cancel();
			break;
		case R.id.addKeyBtn:
			insertText(tagInput, "#");
			break;

		case R.id.modTitle:
			addKeyButton.setVisibility(View.VISIBLE);
			keywordBar.setVisibility(View.VISIBLE);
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
		
		setContentView(R.layout.evvanex_tag_mod_dialog);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		window.setAttributes(lp);
		
		keywordBar = (LinearLayout)findViewById(R.id.keywordBar);
		
		cancelButton = (LinearLayout) findViewById(R.id.textModCancel);
		cancelButton.setOnClickListener(this);
		doneButton = (LinearLayout) findViewById(R.id.textModDone);
		doneButton.setOnClickListener(this);
		
		initViews();
	}
}
