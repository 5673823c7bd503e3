/*
 * Text view that, when inflated from a layout, replaces its text and hint with
 * AppUtils.getLocalizedText of them. The title and plain text views in this package extend it, so
 * they all get the same translation before they apply their own styling.
 */
package com.ixtania.myplay.activity.ui.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ixtania.myplay.activity.util.AppUtils;

/**
 * A text view whose text and hint from the layout show in the user's display language.
 */
public class LanguageTextView extends AppCompatTextView {

    public LanguageTextView(Context context) {
        // A view built in code has no layout text, so nothing is translated here.
        super(context);
    }

    public LanguageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        localize();
    }

    public LanguageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        localize();
    }

    private void localize() {
        // Empty or missing text and hint are skipped, so only real strings are looked up.
        if (!TextUtils.isEmpty(getText())) {
            setText(AppUtils.getLocalizedText(getContext(), getText().toString()));
        }
        if (!TextUtils.isEmpty(getHint())) {
            setHint(AppUtils.getLocalizedText(getContext(), getHint().toString()));
        }
    }
}
