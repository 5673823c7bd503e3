/*
 * Plain Dialog that shows a single message in the dialog_radio_full_player_info layout, with a
 * transparent window, dark theming when enabled and a dismiss button. Tapping outside the dialog
 * or pressing back also closes it.
 */
package com.ixtania.myplay.activity.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;

public class PlayerInfoDialog extends Dialog implements View.OnClickListener {

	public Context context;
	private String message;
	
	public PlayerInfoDialog(Context context, String message) {
		super(context);
		this.context = context;
		this.message = message;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_dismiss) {
			dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, since Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_radio_full_player_info);
		setCanceledOnTouchOutside(true);
		setCancelable(true);

		View v = findViewById(R.id.ll_main);
	    
		// Theme implementation here
		AppPreferences sp = AppPreferences.getInstance(getContext());
		// The light theme keeps the layout's default colours; the dark theme themes the ll_main tree.
		if (sp.isDarkTheme()) {
			AppUtils.applyTheme(v, getContext());
		}
	    
		((TextView)findViewById(R.id.txt_subtitle)).setText(message);
		
	    // This dialog is the click listener, and onClick dismisses only for btn_dismiss.
	    findViewById(R.id.btn_dismiss).setOnClickListener(this);
	}

	@Override
	public void show() {
		try {
			// An exception from showing the window is logged instead of reaching the caller.
			super.show();
			
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

}
