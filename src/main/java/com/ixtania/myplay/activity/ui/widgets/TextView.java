/*
 * Within this package this class hides android.widget.TextView when the short name is used, which
 * is why CustomCacheStateProgressBar names the platform class in full.
 */
package com.ixtania.myplay.activity.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's plain text view (text from the layout in the display language).
 */
public class TextView extends LanguageTextView {

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
