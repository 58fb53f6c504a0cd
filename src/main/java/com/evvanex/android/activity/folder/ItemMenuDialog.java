/*
 * Shows a menu for one listed item whose report button hands the item and shop ids to a
 * ReportDialog. The menu closes itself right after opening the report dialog. The report callback
 * therefore outlives it and reaches the caller's ReportDoneCallback and targetView on its own. A
 * report dialog that never gets a success reply leaves both untouched.
 */
package com.evvanex.android.activity.folder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.evvanex.android.R;

public class ItemMenuDialog extends Dialog implements View.OnClickListener{

	private Context context;
	private ReportDoneCallback callback;
	private LinearLayout reportButton;
	/**
	 * Kept in a field because the anonymous callback dismisses the instance that invoked it.
	 */
	private ReportDialog reportDialog;
	private LinearLayout targetView;
	private int itemId;
	private int shopId;
	
	public interface ReportDoneCallback {
		void onDone(boolean ok);
	}
	
	public ItemMenuDialog(Context context, int itemId, int shopId, LinearLayout targetView, ReportDoneCallback callback) {
		super(context, 
				android.R.style.Theme_Translucent_NoTitleBar);
		if(context instanceof Activity)
			setOwnerActivity((Activity) context);
		
		this.context = context;
		this.callback = callback;
		this.targetView = targetView;
		this.itemId = itemId;
		this.shopId = shopId;
	}

	@Override
	public void onClick(View v) {
		
		// Only the report button is handled; other clicks do nothing.
		switch(v.getId()) {
		case R.id.itemReportBtn:
			reportDialog = new ReportDialog(context, itemId, shopId, new ReportDialog.ReportCallback() {
				@Override
				public void onResult(boolean ok) {
					// The report dialog is dismissed on every result, before the ok check.
					reportDialog.dismiss();
					if(ok) {
						// A successful report passes true to this callback, then shows targetView
						// for 2000 ms before hiding it again.
						callback.onDone(true);

						targetView.setVisibility(View.VISIBLE);
						
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								targetView.setVisibility(View.GONE);
							}
						}, 2000);
					}
				}
			});
			reportDialog.show();
			dismiss();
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
		
		setContentView(R.layout.evvanex_list_item_info_menu_dialog);
		// Touches handled by the root view's listener close the menu without reporting anything.
		getWindow().getDecorView().getRootView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return false;
			}
			
		});

		reportButton = (LinearLayout) findViewById(R.id.itemReportBtn);
		reportButton.setOnClickListener(this);
	}
}
