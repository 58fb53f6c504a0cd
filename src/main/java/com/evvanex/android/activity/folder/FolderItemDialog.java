/*
 * Offers two actions on one folder, rename and delete, and each opens a second dialog built with
 * this dialog's folder id. A successful rename writes the new name into the caller's TextView,
 * reports false to the ItemActionCallback and closes both dialogs. A successful delete closes both
 * and reports true, so the caller tells the two outcomes apart by the flag alone. This dialog
 * stays open underneath while the child dialog is shown. Nothing is reported when the child gets
 * no success reply.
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
import android.widget.TextView;

import com.evvanex.android.R;

public class FolderItemDialog extends Dialog implements View.OnClickListener{

	private Context context;
	/**
	 * Kept in a field so the anonymous callback can dismiss the child dialog that invoked it; each
	 * rename click replaces it.
	 */
	private FolderModDialog modDialog;
	private FolderDeleteDialog deleteDialog;
	private ItemActionCallback callback;
	private LinearLayout nameButton;
	private LinearLayout deleteButton;
	private TextView nameView;
	private int folderId;
	/**
	 * Passed to FolderModDialog as the starting text; it is not updated after a rename.
	 */
	private String folderName;
	
	public interface ItemActionCallback {
		void onResult(boolean pOk);
	}
	
	public FolderItemDialog(Context context, int folderId, String name, TextView view, ItemActionCallback callback) {
		super(context, 
				android.R.style.Theme_Translucent_NoTitleBar);
		if(context instanceof Activity)
			setOwnerActivity((Activity) context);
		
		this.context = context;
		this.callback = callback;
		this.folderId = folderId;
		this.folderName = name;
		this.nameView = view;
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		case R.id.magazineModNameBtn:
			modDialog = new FolderModDialog(context, folderId, folderName, new FolderModDialog.ModCallback() {
				@Override
				public void onResult(boolean pOk, String pName) {
					if(pOk) {
						nameView.setText(pName);
						// False here means renamed, not failed; the delete branch below passes
						// true.
						callback.onResult(false);
					}
					modDialog.dismiss();
					dismiss();
				}
			});
			modDialog.show();
			break;
		case R.id.magazineModDelBtn:
			deleteDialog = new FolderDeleteDialog(context, folderId, new FolderDeleteDialog.DeleteCallback() {
				@Override
				public void onResult(boolean pOk) {
					if(pOk) {
						dismiss();
						deleteDialog.dismiss();
						callback.onResult(true);
					}
				}
			});
			deleteDialog.show();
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
		
		setContentView(R.layout.my_folder_item_dialog);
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

		nameButton = (LinearLayout) findViewById(R.id.magazineModNameBtn);
		deleteButton = (LinearLayout) findViewById(R.id.magazineModDelBtn);
		deleteButton.setOnClickListener(this);
		nameButton.setOnClickListener(this);
	}
}
