package com.ixtania.myplay.activity.ui.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

/**
 * A player control that is either active (usable, full colour) or inactive (dimmed, taps
 * ignored), e.g. "next" at the end of the queue.
 */
public class ActiveButton extends AppCompatImageButton {

    private static final float INACTIVE_ALPHA = 0.4f;

    public ActiveButton(Context context) {
        super(context);
    }

    public ActiveButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActiveButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void activate() {
        setEnabled(true);
        setActivated(true);
        setAlpha(1f);
    }

    public void deactivate() {
        setEnabled(false);
        setActivated(false);
        setAlpha(INACTIVE_ALPHA);
    }
}
