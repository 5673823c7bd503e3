/*
 * Cast button that remembers a tint colour and applies it with SRC_IN to the remote indicator
 * drawable, both when the colour is set and when a new drawable arrives later.
 */
package com.ixtania.myplay.activity.ui.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.MediaRouteButton;
import android.util.AttributeSet;

/**
 * The cast button, tinted to suit the toolbar it sits on.
 */
public class CustomMediaRouteButton extends MediaRouteButton {

    private Drawable mRemoteIndicator;
    private int mTintColor;
    /**
     * False until setColor, so drawables set before then keep their own colours.
     */
    private boolean mTinted;

    public CustomMediaRouteButton(Context context) {
        super(context);
    }

    public CustomMediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setRemoteIndicatorDrawable(Drawable d) {
        if (d != null && mTinted) {
            // mutate() keeps the filter off the state the drawable shares with others, so other
            // users of the same resource stay untinted.
            d.mutate().setColorFilter(mTintColor, PorterDuff.Mode.SRC_IN);
        }
        mRemoteIndicator = d;
        super.setRemoteIndicatorDrawable(d);
    }

    /** Tints the button with the colour resource. */
    public void setColor(int colorId) {
        int color = ContextCompat.getColor(getContext(), colorId);
        mTintColor = color;
        mTinted = true;
        Drawable indicator = mRemoteIndicator;
        if (indicator != null) {
            indicator.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        // Redraws so the new tint shows at once.
        invalidate();
    }
}
