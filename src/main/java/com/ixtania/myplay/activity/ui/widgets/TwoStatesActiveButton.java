/*
 * Active button with two states. setState activates the button, sets the drawable level to the
 * ordinal and mirrors SECOND into the selected state, so both level-list and selector drawables
 * can follow it.
 */
package com.ixtania.myplay.activity.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An active button with two looks (e.g. shuffle off / on). Setting a state activates the button
 * and shows the image level of the state (0 for ACTIVE, 1 for SECOND), for level-list images.
 */
public class TwoStatesActiveButton extends ActiveButton {

    public enum State {
        ACTIVE, SECOND
    }

    private State state = State.ACTIVE;

    public TwoStatesActiveButton(Context context) {
        super(context);
    }

    public TwoStatesActiveButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoStatesActiveButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setState(State state) {
        this.state = state;
        activate();
        setImageLevel(state.ordinal());
        // Selected is true only in SECOND; ThreeStatesActiveButton does not set the selected state
        // at all.
        setSelected(state == State.SECOND);
    }

    public State getState() {
        return state;
    }

    /** A tap moves the button to its next state before the click listener reads it. */
    @Override
    public boolean performClick() {
        // With two states, (ordinal+1)%2 swaps ACTIVE and SECOND; the click listener then reads
        // the new state.
        setState(State.values()[(state.ordinal() + 1) % State.values().length]);
        return super.performClick();
    }
}
