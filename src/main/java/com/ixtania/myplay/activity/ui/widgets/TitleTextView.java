/*
 * Text view that translates layout text through LanguageTextView, then makes its current typeface
 * bold.
 */
package com.ixtania.myplay.activity.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * A title: bold, text from the layout in the display language.
 */
public class TitleTextView extends LanguageTextView {

    public TitleTextView(Context context) {
        super(context);
        // Keeps the typeface family set so far and only adds bold to it.
        setTypeface(getTypeface(), Typeface.BOLD);
    }

    public TitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getTypeface(), Typeface.BOLD);
    }

    public TitleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}
