/*
 * Collects a PIN sent by email during sign-up and submits it through DataManager.login, with a
 * countdown that gates a limited number of resends. setSignupData should run before the dialog is
 * shown. It supplies the field list from which the displayed email is taken, the login type, and
 * the request map that both the register and the resend buttons post. Results come back through
 * the ResponseListener callbacks. A generate_pin (resend) result only shows the server message and
 * leaves the dialog open. Any other successful login is handed to the VerificationResultListener
 * and closes the dialog, while a failed login shows an invalid-code toast and keeps it open.
 */
package com.ixtania.myplay.activity.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaLoginType;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaSignupField;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.ui.widgets.otpview.OnOtpCompletionListener;
import com.ixtania.myplay.activity.ui.widgets.otpview.OtpView;
import com.ixtania.myplay.activity.util.AppConstants;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class EmailVerificationDialog extends Dialog implements ResponseListener {
    public Context context;
    private OtpView otpView;
    private String email;
    private IxtaniaLoginType loginType;
    private Map<String, Object> requestParams;
    private LanguageTextView editEmailText;
    private LanguageTextView resendText;
    /**
     * Seconds left before resend is offered. It is decremented on the Timer's background thread
     * and reset on the UI thread by the resend handler.
     */
    private int countdownSeconds;
    private LanguageTextView timerText;
    private List<IxtaniaSignupField> signupFields;
    private VerificationResultListener resultListener;
    /**
     * Counts resends already sent in this dialog instance, checked against
     * AppConstants.retryCount.
     */
    private int resendCount = 0;
    private ProgressPopup progressDialog;

    public EmailVerificationDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Each call creates a new Timer and task that ticks once per second, updates the timer text,
     * and at zero swaps the timer label for the resend link.
     */
    private void startCountdown() {
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer thread, so the view changes below are posted to the UI thread
                // instead of being made here.
                countdownSeconds--;
                timerText.post(new Runnable() {

                    @Override
                    public void run() {
                        timerText.setText(getContext().getString(R.string.dialog_text_timer_email_verification,
                                getCountdownText()));
                    }
                });
                // Example: starting from 3, the ticks show 2, 1 and 0, and on the third tick
                // resend becomes visible and this task stops.
                if (countdownSeconds <= 0) {
                    timerText.post(new Runnable() {

                        @Override
                        public void run() {
                            timerText.setVisibility(View.GONE);
                            resendText.setVisibility(View.VISIBLE);
                        }
                    });

                    // Cancels this TimerTask, so no further ticks run for this countdown.
                    cancel();
                }
            }
        };
        // Set before scheduling so the first tick, one second later, counts down from the full
        // value.
        countdownSeconds = AppConstants.defaultPageSize;
        Timer timer = new Timer();
        timer.schedule(timerTask, 1000, 1000);
    }

    private String getCountdownText() {
        // 5 gives "5 seconds", while both 1 and 0 give the singular form, e.g. "1 second".
        return countdownSeconds > 1 ? countdownSeconds + " seconds" : countdownSeconds + " second";
    }

    public void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void setResultListener(VerificationResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Creates a ProgressPopup only when none is held, so repeated onStart calls reuse one instance
     * until dismissProgress clears it.
     */
    public void showProgress(String message) {
        try {
            if (context != null) {
                if (progressDialog == null) {
                    progressDialog = new ProgressPopup(context);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The same map object is stored and later gets the "pin" entry added, so the caller's map is
     * changed too.
     */
    public void setSignupData(List<IxtaniaSignupField> signupFields, IxtaniaLoginType loginType,
                              Map<String, Object> requestParams) {
        this.signupFields = signupFields;
        this.requestParams = requestParams;
        this.loginType = loginType;
        // Takes the value of the first field named "email" in any letter case; if there is none,
        // email stays null.
        for (IxtaniaSignupField field : signupFields) {
            if (field.getName().equalsIgnoreCase("email")) {
                email = field.getValue();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.email_verification_dialog);

        setCanceledOnTouchOutside(true);
        setCancelable(true);

        LanguageTextView messageText = (LanguageTextView) findViewById(R.id.text_message);
        messageText.setText(getContext().getString(R.string.dialog_message_email_verification, email));

        timerText = (LanguageTextView) findViewById(R.id.text_timer);
        timerText.setText(getContext().getString(R.string.dialog_text_timer_email_verification,
                getCountdownText()));
        editEmailText = (LanguageTextView) findViewById(R.id.text_edit_email);
        editEmailText.setPaintFlags(editEmailText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Only closes the dialog; no request is sent.
        editEmailText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        resendText = (LanguageTextView) findViewById(R.id.text_resend);
        resendText.setPaintFlags(resendText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        otpView = (OtpView) findViewById(R.id.otp_view);
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {

            @Override
            public void onOtpCompleted(String otp) {

            }
        });
        otpView.setAnimationEnable(true);
        findViewById(R.id.button_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed first. "" or spaces give the empty-code toast, "12" gives the
                // invalid-code toast, and "1234" or longer is sent as the pin.
                if (TextUtils.isEmpty(otpView.getText().toString().trim())) {
                    AppUtils.makeToast(getContext(),
                            getContext().getString(R.string.dialog_error_empty_code), Toast.LENGTH_SHORT).show();
                } else if (otpView.getText().toString().trim().length() < 4) {
                    AppUtils.makeToast(getContext(),
                            getContext().getString(R.string.dialog_error_invalid_code),
                            Toast.LENGTH_SHORT).show();
                } else {
                    requestParams.put("pin",
                            otpView.getText().toString().trim());
                    // This dialog is the listener, so onStart, onSuccess and onFailure below
                    // receive the outcome.
                    DataManager.getInstance(getContext()).login(
                            EmailVerificationDialog.this,
                            requestParams, loginType);
                }

            }
        });

        resendText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: with a retryCount of 3, the first three resend clicks send requests and
                // the fourth shows the limit toast.
                if (resendCount < AppConstants.retryCount) {
                    // Re-sends the same request map with the generate_pin type, whose success path
                    // keeps the dialog open.
                    DataManager.getInstance(getContext()).login(
                            EmailVerificationDialog.this, requestParams,
                            IxtaniaLoginType.generate_pin);
                    // The label is reset and shown immediately so the user does not wait a second
                    // for the first tick.
                    countdownSeconds = AppConstants.defaultPageSize;
                    timerText.setText(getContext().getString(R.string.dialog_text_timer_email_verification, getCountdownText()));
                    timerText.setVisibility(View.VISIBLE);
                    resendText.setVisibility(View.GONE);
                    startCountdown();
                    // Incremented only when a resend is actually sent, not when the limit toast is
                    // shown.
                    resendCount++;
                } else {
                    AppUtils.makeToast(getContext(),
                            getContext().getString(R.string.dialog_error_resend_limit), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        // Starts the first countdown as soon as the views are bound.
        startCountdown();
    }

    @Override
    public void onSuccess(int methodCode, Map<String, Object> responseMap) {
        // Only 200451 is handled specially. Any other code falls through to closing the progress
        // popup and the dialog.
        switch (methodCode) {
            // sign-up / PIN request
            case 200451:
                // The login type is read from the response, not from the field, so this
                // distinguishes a resend from a PIN check.
                IxtaniaLoginType loginType = (IxtaniaLoginType) responseMap.get(
                        "response_key_object_login_type");
                if (loginType == IxtaniaLoginType.generate_pin) {
                    dismissProgress();
                    String message = (String) responseMap.get("message");
                    if (!TextUtils.isEmpty(message)) {
                        AppUtils.makeToast(getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                    // a resent PIN keeps the dialog open
                    return;
                } else {
                    // A completed verification is forwarded before the dialog closes, and is
                    // dropped if no listener was set.
                    if (resultListener != null) {
                        resultListener.onResult(methodCode, responseMap);
                    }
                }
                break;
        }
        dismissProgress();
        dismiss();
    }

    @Override
    public void onFailure(int methodCode, ApiClient.ErrorType errorType, String errorMessage) {
        switch (methodCode) {
            // A wrong or failed PIN check keeps the dialog open so the code can be re-entered;
            // other codes are ignored.
            case 200451:
                AppUtils.makeToast(context, getContext().getString(R.string.dialog_error_invalid_code), Toast.LENGTH_LONG)
                        .show();
                dismissProgress();
                break;
        }
    }

    public interface VerificationResultListener {
        public void onResult(int requestCode, Map<String, Object> responseMap);
    }

    @Override
    public void onStart(int methodCode) {
        // Called when a request begins; the message argument is not used by showProgress.
        showProgress("");
    }

}
