/*
 * Exercises SwipeGestureListener in two ways. First, whole flings built from synthetic
 * MotionEvents, whose directions reach the overridden onDirection and are collected in order.
 * Second, the static angle mapping through directionFromPoints and SwipeDirection.fromAngle. Both
 * fling velocities are passed as zero, so the result is expected to depend on the two touch
 * positions alone.
 */
package com.ixtania.myplay.activity.util.GooeyMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.ixtania.myplay.activity.util.GooeyMenu.SwipeGestureListener.SwipeDirection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The mini-player menu's swipes: a fling from the menu button picks the button it points at.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeGestureListenerTest {

    @Test
    public void flingsPointAtTheButtonsAboveTheMenu() {
        final List<SwipeDirection> seen = new ArrayList<>();
        SwipeGestureListener listener = new SwipeGestureListener() {
            @Override
            public boolean onDirection(SwipeDirection direction) {
                seen.add(direction);
                // onFling is expected to return what onDirection returns, which the assertion
                // below checks.
                return true;
            }
        };
        // Screen y grows downward: up-left, straight up and up-right of the start point.
        float[][] ends = {{-40, -40}, {0, -60}, {40, -40}};
        for (float[] end : ends) {
            // Every fling starts at (100, 100) and ends 50 ms later at the start plus the offset.
            MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
            MotionEvent up = MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100 + end[0], 100 + end[1], 0);
            // With y flipped, (-40,-40) lies at 135 degrees, (0,-60) at 90 and (40,-40) at 45.
            assertTrue(listener.onFling(down, up, 0, 0));
        }
        assertEquals(Arrays.asList(SwipeDirection.up_left, SwipeDirection.up, SwipeDirection.up_right), seen);
    }

    @Test
    public void anglesOutsideTheUpperBandsFallToTheFourSides() {
        // A point to the right lies at 0 degrees, to the left at 180, and below at 270, because y
        // grows downward.
        assertEquals(SwipeDirection.right, SwipeGestureListener.directionFromPoints(0, 0, 10, 0));
        assertEquals(SwipeDirection.left, SwipeGestureListener.directionFromPoints(0, 0, -10, 0));
        assertEquals(SwipeDirection.down, SwipeGestureListener.directionFromPoints(0, 0, 0, 10));
        // 20 degrees starts the up-right band; just below it is still right, as is 350.
        assertEquals(SwipeDirection.up_right, SwipeDirection.fromAngle(20));
        assertEquals(SwipeDirection.right, SwipeDirection.fromAngle(19.9));
        assertEquals(SwipeDirection.right, SwipeDirection.fromAngle(350));
        // Because 160 is already left, the up-left band ends somewhere between 135, used by the
        // fling test, and 160.
        assertEquals(SwipeDirection.left, SwipeDirection.fromAngle(160));
    }
}
