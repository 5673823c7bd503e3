/*
 * A numeric text field for a four-digit code. It takes digits only, holds at most OTP_LENGTH of
 * them, and reports the code to its listener as soon as that length is reached. The animation flag
 * only decides whether a typed digit fades in.
 */
package com.ixtania.myplay.activity.ui.widgets.otpview;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;

/**
 * Entry of a one-time code of {@link #OTP_LENGTH} digits. Once the last digit is typed the
 * listener hears the code; with animation on, each typed digit fades in.
 */
public class OtpView extends AppCompatEditText {

    public static final int OTP_LENGTH = 4;

    private OnOtpCompletionListener completionListener;
    private boolean animationEnable;

    public OtpView(Context context) {
        this(context, null);
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // Typed or pasted text beyond four characters is dropped by the filter, so the length can
        // reach OTP_LENGTH but never pass it.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(OTP_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // More characters arriving than replaced means a digit was added; a deletion does
                // not animate.
                if (animationEnable && count > before) {
                    // The whole field fades from 30% to full opacity over 150 ms.
                    AlphaAnimation fade = new AlphaAnimation(0.3f, 1f);
                    fade.setDuration(150);
                    startAnimation(fade);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires each time the length becomes four, so deleting the last digit and typing
                // it again reports the code again; with no listener nothing happens.
                if (s.length() == OTP_LENGTH && completionListener != null) {
                    completionListener.onOtpCompleted(s.toString());
                }
            }
        });
    }

    public void setOtpCompletionListener(OnOtpCompletionListener listener) {
        completionListener = listener;
    }

    public void setAnimationEnable(boolean enable) {
        animationEnable = enable;
    }
}
