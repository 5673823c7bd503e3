/*
 * Image button that flips its selected state on each performClick before the click listener runs,
 * and draws its content description under the image through ActiveButton.drawWord.
 */
package com.ixtania.myplay.activity.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

/**
 * A toggle image button: each click flips it between its two looks (selected or not) before
 * the click listener runs. Like ActiveButton, it shows its description as a word under its art.
 */
public class TwoStatesButton extends AppCompatImageButton {

    public TwoStatesButton(Context context) {
        super(context);
    }

    public TwoStatesButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoStatesButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        // Flipped before super.performClick, so the listener reads the new state and selector
        // drawables update.
        setSelected(!isSelected());
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs after super.onDraw, so the word is drawn over the image.
        ActiveButton.drawWord(this, canvas);
    }
}
