/*
 * Turns a fling into one of six swipe directions by measuring the angle from the down point to the
 * up point and bucketing it. Subclasses override onDirection to react, and its result becomes the
 * return value of onFling.
 */
package com.ixtania.myplay.activity.util.GooeyMenu;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public enum SwipeDirection {
        up, down, left, right, up_right, up_left;

        public static SwipeDirection fromAngle(double angle) {

            // The ranges are half-open and tested in order, so the 20 to 160 degree arc splits
            // first into up_right, up and up_left. The rest gives right for [0,20) and [315,360),
            // down for [225,315) and left for [160,225). For example, 45 gives up_right and 300
            // gives down.
            SwipeDirection swipeDirection = down;
            if (inRange(angle, 20, 70)) {
                swipeDirection = up_right;
            }else  if (inRange(angle, 70, 110)) {
                swipeDirection = up;
            }else  if (inRange(angle, 110, 160)) {
                swipeDirection = up_left;
            }else if (inRange(angle, 45, 135))
                swipeDirection = up;
            else if (inRange(angle, 0, 45) || inRange(angle, 315, 360))
                swipeDirection = right;
            else if (inRange(angle, 225, 315))
                swipeDirection = down;
            else
                swipeDirection = left;

            Log.i("fromAngle", "fromAngle :::: angle: " + angle +" :: "+swipeDirection.name());


            return swipeDirection;
        }

        private static boolean inRange(double angle, float init, float end) {
            return (angle >= init) && (angle < end);
        }
    }

    public static SwipeDirection directionFromPoints(float from_x, float from_y, float to_x, float to_y) {
        return SwipeDirection.fromAngle(angleBetween(from_x, from_y, to_x, to_y));
    }

    public static double angleBetween(float from_x, float from_y, float to_x, float to_y) {

        // The y difference is from minus to because screen y grows downward, which makes an upward
        // swipe positive. For a swipe from (0,100) to (0,0), atan2 gives PI/2; adding PI makes 270
        // degrees, and adding 180 gives 450, which wraps to 90.
        double angle = (Math.atan2(from_y - to_y, to_x - from_x) + Math.PI) * 180.0 / Math.PI;
        angle+=180;
        angle%=360;
        return angle;
    }

    public boolean onDirection(SwipeDirection swipeDirection) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent endEvent, float velocityX, float velocityY) {
        SwipeDirection swipeDirection = directionFromPoints(downEvent.getX(), downEvent.getY(), endEvent.getX(),
                endEvent.getY());

        return onDirection(swipeDirection);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        return super.onScroll(e1, e2, distanceX, distanceY);
    }
}
