/*
 * Callback with the full code, called by OtpView once its last digit is typed.
 */
package com.ixtania.myplay.activity.ui.widgets.otpview;

/**
 * Told when all digits of the code have been typed.
 */
public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
