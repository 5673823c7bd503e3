/*
 * Text view that inherits LanguageTextView's translation of layout text, then sets its current
 * typeface to bold italic in every constructor.
 */
package com.ixtania.myplay.activity.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * A title in bold italics, text from the layout in the display language.
 */
public class BoldItalicTitleTextView extends LanguageTextView {

    public BoldItalicTitleTextView(Context context) {
        super(context);
        // Runs after super, so the style is added on top of any typeface the layout already set.
        setTypeface(getTypeface(), Typeface.BOLD_ITALIC);
    }

    public BoldItalicTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getTypeface(), Typeface.BOLD_ITALIC);
    }

    public BoldItalicTitleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(getTypeface(), Typeface.BOLD_ITALIC);
    }
}
