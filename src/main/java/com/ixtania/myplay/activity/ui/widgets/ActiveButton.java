/*
 * Draws an image button that switches between an active look and a dimmed, disabled look, and
 * paints its content description as white text along its bottom edge after the image. activate()
 * and deactivate() set enabled, activated and alpha together, so the three always agree after
 * either call. drawWord is static and package-visible so that TwoStatesButton, which does not
 * extend this class, draws the same label.
 */
package com.ixtania.myplay.activity.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A player control that is either active (usable, full colour) or inactive (dimmed, taps
 * ignored), e.g. "next" at the end of the queue. Its art is a placeholder shape, so it shows its
 * description as a word under the shape (white, for the players' dark bars).
 */
public class ActiveButton extends AppCompatImageButton {

    /**
     * Alpha set by deactivate(); activate() puts it back to 1.
     */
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
        // A disabled view receives no click events, so taps do nothing while the button is
        // inactive.
        setEnabled(false);
        setActivated(false);
        setAlpha(INACTIVE_ALPHA);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWord(this, canvas);
    }

    /** Writes the button's description centred along its bottom edge, if it has one. */
    static void drawWord(ImageView button, Canvas canvas) {
        CharSequence word = button.getContentDescription();
        if (TextUtils.isEmpty(word)) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // Converts 10 sp to pixels: scaledDensity includes the user's font scale, so a value of
        // 3.0 gives 30 px.
        paint.setTextSize(10 * button.getResources().getDisplayMetrics().scaledDensity);
        // Centre alignment makes x the middle of the text. The baseline sits the paint's descent
        // plus 2 px above the bottom, so letters that hang below the line stay inside the view.
        canvas.drawText(word.toString(), button.getWidth() / 2f, button.getHeight() - paint.descent() - 2, paint);
    }
}
