/*
 * Edit field that, when inflated, passes any layout text and hint through
 * AppUtils.getLocalizedText. Only the constructors that take attributes translate; what the user
 * types or code sets later is left alone.
 */
package com.ixtania.myplay.activity.ui.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ixtania.myplay.activity.util.AppUtils;

/**
 * An edit field whose hint from the layout shows in the user's display language.
 */
public class LanguageEditText extends AppCompatEditText {

    public LanguageEditText(Context context) {
        // No translation for an edit field built in code.
        super(context);
    }

    public LanguageEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        localize();
    }

    public LanguageEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        localize();
    }

    private void localize() {
        // Runs only when the layout gave starting text, so an empty field keeps its empty editable
        // content.
        if (!TextUtils.isEmpty(getText())) {
            setText(AppUtils.getLocalizedText(getContext(), getText().toString()));
        }
        if (!TextUtils.isEmpty(getHint())) {
            setHint(AppUtils.getLocalizedText(getContext(), getHint().toString()));
        }
    }
}
