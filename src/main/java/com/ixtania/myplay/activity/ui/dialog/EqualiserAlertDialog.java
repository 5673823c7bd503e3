/*
 * Builds the equaliser prompt from a custom layout whose own text views serve as buttons, and
 * records whether the prompt should appear again. The constructor inflates the layout and looks up
 * its views, so the button-setter overrides can attach click handlers to them at once. Each
 * handler calls the caller's listener with this builder as the DialogInterface and then closes the
 * dialog. show and create build the AlertDialog once, cache it, and stretch its window to the
 * display width.
 */
package com.ixtania.myplay.activity.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;

import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.LanguageCheckBox;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;

/**
 * An alert dialog builder for the equaliser prompt, with a "remember" check box
 * and its own positive and negative buttons.
 */
public class EqualiserAlertDialog extends AlertDialog.Builder implements DialogInterface {
    private Context context;

    /**
     * The AlertDialog built from this builder, created on the first show or create and reused
     * afterwards.
     */
    private AlertDialog dialog;
    private LanguageTextView positiveButton;
    private LanguageTextView negativeButton;
    private LanguageCheckBox rememberCheckBox;

    /**
     * Mirrors the remember check box; the positive button turns it into the stored preference.
     */
    private boolean rememberChecked = false;

    AppPreferences settings;

    private CustomAlertDialog.OnDismissListener dismissListener;

    public EqualiserAlertDialog(Context context) {
        super(context, R.style.MyThemeAlertDialog);
        this.context = context;
        // Runs in the constructor so the button views exist before the caller sets button
        // listeners.
        initViews();
    }

    private void initViews() {
        settings = AppPreferences.getInstance(context);
        // Inflated without a parent because setView attaches it to the dialog.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.equaliser_alert_dialog, null);

        // The dark theme only swaps the background of the root layout.
        if (AppPreferences.getInstance(getContext()).isDarkTheme()) {
            view.findViewById(R.id.llDialogBg).setBackgroundResource(R.drawable.background_rounded_corner_white_dark);
        }
        setView(view);

        rememberCheckBox = (LanguageCheckBox) view.findViewById(R.id.check_box_remember);
        negativeButton = (LanguageTextView) view.findViewById(R.id.button_custom_alert_negative);
        positiveButton = (LanguageTextView) view.findViewById(R.id.button_custom_alert_positive);

        rememberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rememberChecked = true;
                } else {
                    rememberChecked = false;
                }

            }
        });
    }

    @Override
    public AlertDialog.Builder setNegativeButton(CharSequence text, final OnClickListener listener) {
        // The text argument is not applied; the label comes from the layout, and only the click
        // behaviour is set here.
        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(EqualiserAlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
                dismiss();
            }
        });
        return this;
    }

    @Override
    public AlertDialog.Builder setNegativeButton(int textId, OnClickListener listener) {
        // Resolves the string resource and delegates, so both overloads share one handler.
        return setNegativeButton(getContext().getResources().getString(textId), listener);
    }

    @Override
    public AlertDialog.Builder setPositiveButton(CharSequence text, final OnClickListener listener) {
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A checked box stores false, so the prompt is not shown again; an unchecked box
                // stores true.
                if (rememberChecked) {
                    settings.setShowEqualiserAlert(false);
                } else {
                    settings.setShowEqualiserAlert(true);
                }
                if (listener != null) {
                    listener.onClick(EqualiserAlertDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                dismiss();
            }
        });
        return this;
    }

    @Override
    public AlertDialog.Builder setPositiveButton(int textId, OnClickListener listener) {
        return setPositiveButton(getContext().getResources().getString(textId), listener);
    }

    @Override
    public void dismiss() {
        try {
            if (dialog != null) {

                dialog.dismiss();
            }
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public AlertDialog show() {


        try {
            // A context that is not an Activity throws here, and the catch then shows the dialog
            // anyway.
            if (!((Activity) context).isFinishing()) {


                // Reuses the cached dialog so repeated calls do not build a second window.
                if (dialog == null) {
                    dialog = super.show();
                }

                resizeDialog();
            }
        } catch (Exception e) {
            try {
                if (dialog == null) {
                    dialog = super.show();
                }

                resizeDialog();

            } catch (Exception ef) {
                Logger.logException(ef);
            }
        }


        return dialog;
    }

    @Override
    public void cancel() {
    }

    @Override
    public AlertDialog create() {
        // Shares the cached dialog with show, so create and show return the same instance.
        if (dialog == null) {
            dialog = super.create();
        }
        resizeDialog();
        return dialog;
    }

    /**
     * Stretches the dialog to the full display width.
     */
    private void resizeDialog() {
        try {
            if (dialog != null) {
                DisplayMetrics metrics = new DisplayMetrics();
                dialog.getWindow()
                        .getWindowManager()
                        .getDefaultDisplay()
                        .getMetrics(metrics);
                // The full screen width in pixels becomes the window width; the height is left as
                // the layout sets it.
                int displayWidth = metrics.widthPixels;
                WindowManager.LayoutParams dialogParams = dialog.getWindow().getAttributes();
                dialogParams.width = displayWidth;
                dialog.getWindow().setAttributes(dialogParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
