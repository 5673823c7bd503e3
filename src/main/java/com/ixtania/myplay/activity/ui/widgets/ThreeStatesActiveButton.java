/*
 * Active button that cycles through three states. setState records the state, enables the button
 * again through activate() and sets the drawable level to the state's ordinal.
 */
package com.ixtania.myplay.activity.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An active button with three looks (e.g. repeat off / all / one). Setting a state activates the
 * button and shows the image level of the state (0, 1, 2), for level-list images.
 */
public class ThreeStatesActiveButton extends ActiveButton {

    public enum State {
        ACTIVE, SECOND, THIRD
    }

    private State state = State.ACTIVE;

    public ThreeStatesActiveButton(Context context) {
        super(context);
    }

    public ThreeStatesActiveButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThreeStatesActiveButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setState(State state) {
        this.state = state;
        // Setting any state also undoes an earlier deactivate().
        activate();
        setImageLevel(state.ordinal());
    }

    public State getState() {
        return state;
    }

    /** A tap moves the button to its next state before the click listener reads it. */
    @Override
    public boolean performClick() {
        // Adds one to the ordinal modulo three: ACTIVE goes to SECOND, SECOND to THIRD, and THIRD
        // (2) back to ACTIVE because (2+1)%3 = 0.
        setState(State.values()[(state.ordinal() + 1) % State.values().length]);
        // super.performClick calls the click listener, which already sees the new state.
        return super.performClick();
    }
}
