/*
 * AlertDialog.Builder that shows its own custom_prompt_registration layout. Title, message and
 * button texts go into that layout's LanguageTextViews, each passed through
 * AppUtils.getLocalizedText, instead of the stock builder slots. The constructor inflates the
 * layout with every part hidden, and each setter reveals the part it fills. create and show build
 * one AlertDialog, keep it, and stretch its window to the screen width. The builder itself is the
 * DialogInterface passed to button listeners, so its dismiss closes that kept dialog.
 */
package com.ixtania.myplay.activity.ui.dialog;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;

public class RegistrationPromptBuilder extends Builder implements DialogInterface {
	private Context context;
	/**
	 * Null until create or show first succeeds; after that both return this same instance.
	 */
	private AlertDialog dialog;
	private LanguageTextView titleView;
	private LanguageTextView messageView;
	private LanguageTextView leftButton;
	private LanguageTextView rightButton;

	public RegistrationPromptBuilder(Context context) {
		super(context, R.style.MyThemeAlertDialog);
		this.context = context;
		initViews();
	}

	/**
	 * Inflates the dialog's layout and hides its title, message and buttons
	 * until they are set.
	 */
	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// the main view of the dialog - with rounded corners etc
		View layouts = inflater.inflate(R.layout.custom_prompt_registration, null);

		AppPreferences prefs= AppPreferences.getInstance(getContext());
		if(prefs.isDarkTheme()){
			// Only the dark theme swaps in the dark rounded background; otherwise the layout's own
			// background stays.
			layouts.findViewById(R.id.llDialogBg).setBackgroundResource(R.drawable.background_rounded_corner_white_dark);
		}
		setView(layouts);
								
		this.titleView = (LanguageTextView) layouts.findViewById(R.id.download_custom_dialog_title_text);
		// Parts stay hidden until their setter runs, so a prompt given only a message and one
		// button shows nothing else.
		titleView.setVisibility(View.GONE);
		this.messageView = (LanguageTextView) layouts.findViewById(R.id.text_custom_alert_message);
		messageView.setVisibility(View.GONE);
		this.leftButton = (LanguageTextView) layouts.findViewById(R.id.button_custom_alert_positive);
		leftButton.setVisibility(View.GONE);
		this.rightButton = (LanguageTextView) layouts.findViewById(R.id.button_custom_alert_negative);
		rightButton.setVisibility(View.GONE);
	}

	private void resizeToScreenWidth() {
		// Does nothing before a dialog exists. Example: on a display 1080 pixels wide, lp.width
		// becomes 1080 while the height is left as the window had it.
		if (dialog != null) {
			// get device width and height
			DisplayMetrics metrics = new DisplayMetrics();
			dialog.getWindow()
						.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int width = metrics.widthPixels;
			// set the dialog's width to device's width
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.width = width;
			dialog.getWindow().setAttributes(lp);
		}
	}

	@Override
	public void cancel() {
		
	}

	@Override
	public AlertDialog create() {
		// Repeated calls return the cached dialog rather than building a second one, but the width
		// is reapplied each time.
		if (dialog == null) {
			dialog = super.create();
		}
		// resize the dialog
		resizeToScreenWidth();
		return dialog;
	}

	@Override
	public void dismiss() {
		try {
			// Before create or show there is no dialog, and this call does nothing.
			if (dialog != null) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	@Override
	public Context getContext() {
		// Below API 11 the builder has no getContext of its own, so the context kept from the
		// constructor is returned.
		return (Build.VERSION.SDK_INT < 11) ? context : super.getContext();
	}

	@Override
	public Builder setIcon(int iconId) {
		// Icon and neutral button go to the stock builder, not to a view of the custom layout.
		super.setIcon(iconId);
		return this;
	}
	
	@Override
	public Builder setMessage(int messageId) {
		CharSequence message = getContext().getResources().getString(messageId);
		return setMessage(message);
	}
	
	@Override
	public Builder setMessage(CharSequence message) {
		// message must not be null, since its toString is taken; an empty message still makes the
		// view visible.
		messageView.setText(AppUtils.getLocalizedText(getContext(), message.toString()));
		messageView.setVisibility(View.VISIBLE);
		return this;
	}

	@Override
	public Builder setNegativeButton(int textId, OnClickListener listener) {
		CharSequence title = getContext().getResources().getString(textId);
		return setNegativeButton(title, listener);
	}

	@Override
	public Builder setNegativeButton(CharSequence text, final OnClickListener listener) {
		// Button sides swap with the API level. Below 11 the negative button is on the right and
		// the positive on the left; from 11 on the negative is left and the positive right. A
		// click passes this builder and BUTTON_NEGATIVE to the listener, if one was given, and
		// then always dismisses.
		if (Build.VERSION.SDK_INT < 11) {
			rightButton.setText(AppUtils.getLocalizedText(getContext(), text.toString()));
			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(RegistrationPromptBuilder.this, DialogInterface.BUTTON_NEGATIVE);
					}
					dismiss();
				}
			});
			rightButton.setVisibility(View.VISIBLE);
		} else {
			leftButton.setText(AppUtils.getLocalizedText(getContext(),text.toString()));
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(RegistrationPromptBuilder.this, DialogInterface.BUTTON_NEGATIVE);
					}
					dismiss();
				}
			});
			leftButton.setVisibility(View.VISIBLE);
		}
		return this;
	}
	
	@Override
	public Builder setNeutralButton(int textId, OnClickListener listener) {
		super.setNeutralButton(textId, listener);
		return this;
	}

	@Override
	public Builder setPositiveButton(int textId, OnClickListener listener) {
		CharSequence text = getContext().getResources().getString(textId);
		return setPositiveButton(text, listener);
	}

	@Override
	public Builder setPositiveButton(CharSequence text, final OnClickListener listener) {
		// Localising once up front serves both branches; calling this again replaces the text and
		// listener already on that side.
		text = AppUtils.getLocalizedText(getContext(), text.toString());
		if (Build.VERSION.SDK_INT < 11) {
			leftButton.setText(text);
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(RegistrationPromptBuilder.this, DialogInterface.BUTTON_POSITIVE);
					}
					dismiss();
				}
			});
			leftButton.setVisibility(View.VISIBLE);
		} else {
			rightButton.setText(text);
			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(RegistrationPromptBuilder.this, DialogInterface.BUTTON_POSITIVE);
					}
					dismiss();
				}
			});
			rightButton.setVisibility(View.VISIBLE);
		}
		return this;
	}

	@Override
	public Builder setTitle(int titleId) {
		CharSequence title = getContext().getResources().getString(titleId);
		return setTitle(title);
	}
	
	@Override
	public Builder setTitle(CharSequence title) {
		// setTitle(int) resolves its string resource and lands here, so both overloads localise
		// the same way.
		titleView.setText(AppUtils.getLocalizedText(getContext(), title.toString()));
		titleView.setVisibility(View.VISIBLE);
		return this;
	}

	@Override
	public AlertDialog show() {
		// the overriden method is called in order to return our instance of AlertDialog instead
		try {
			if (dialog == null) {
				// super.show both creates and shows the dialog; the width is set afterwards, once
				// the window exists.
				dialog = super.show();
			}
			resizeToScreenWidth();
		} catch (Exception e) {
		}
		
		// If show throws, the exception is dropped and the cached dialog is returned, which is
		// null when nothing had been built yet.
		return dialog;
	}
}
