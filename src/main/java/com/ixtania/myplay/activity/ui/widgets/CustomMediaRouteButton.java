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

    public CustomMediaRouteButton(Context context) {
        super(context);
    }

    public CustomMediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Tints the button with the colour resource. */
    public void setColor(int colorId) {
        int color = ContextCompat.getColor(getContext(), colorId);
        Drawable background = getBackground();
        if (background != null) {
            background.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        invalidate();
    }
}
