/*
 * Wraps a PopupWindow holding the custom_progress_dialog layout, which the constructor shows
 * centred straight away. show and dismiss can be called again later, and each updates a showing
 * flag that isShowing reports.
 */
package com.ixtania.myplay.activity.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;

public class ProgressPopup {
	private PopupWindow popup;
	private View view;
	private View parent;
	/**
	 * Changes only when show or dismiss completes without an exception, so it does not follow
	 * dismissals made any other way.
	 */
	private boolean showing=false;
	
	public ProgressPopup(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view=inflater.inflate(R.layout.custom_progress_dialog, null);
		popup = new PopupWindow(context);
		popup.setContentView(view);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The popup shows over the activity's window; the unattached content view has no window
		// to show in.
		parent = context instanceof Activity ? ((Activity) context).getWindow().getDecorView() : view;
		show();
	}

	public void show() {
		try {
			// A failure here is logged and leaves showing unchanged.
			popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	        showing = true;
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public void setCancelable(boolean b) {

	}

	public void dismiss() {
		try {
			popup.dismiss();
			showing = false;
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public boolean isShowing() {
		return this.showing;
	}

	public void setOutsideTouchable(boolean b) {
		
	}

}
