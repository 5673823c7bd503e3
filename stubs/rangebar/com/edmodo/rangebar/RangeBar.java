// Stands in for the edmodo RangeBar library's com.edmodo.rangebar.RangeBar (a bar with ticks and two thumbs); the library is not served.
package com.edmodo.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar of evenly spaced ticks with two thumbs on tick indices, left never past right.
 * A touch picks the thumb nearer to it and moves it to the nearest tick as the finger goes; the
 * listener hears every change of the two indices.
 */
public class RangeBar extends View {

    /** Told when the thumbs' indices change. */
    public interface OnRangeBarChangeListener {
        void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
    }

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int tickCount = 3;
    private float tickHeight;
    private int leftIndex = 0;
    private int rightIndex = 2;
    private boolean draggingLeft;
    private OnRangeBarChangeListener listener;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        barPaint.setColor(Color.LTGRAY);
        barPaint.setStrokeWidth(2 * density);
        rangePaint.setColor(0xFF33B5E5);
        rangePaint.setStrokeWidth(4 * density);
        thumbPaint.setColor(0xFF33B5E5);
        tickHeight = 12 * density;
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    /** Sets the number of ticks (at least 2); thumbs outside the new range go to both ends. */
    public void setTickCount(int tickCount) {
        if (tickCount < 2) {
            throw new IllegalArgumentException("tickCount less than 2; invalid tickCount.");
        }
        this.tickCount = tickCount;
        if (rightIndex >= tickCount) {
            setIndices(0, tickCount - 1);
        }
        invalidate();
    }

    /** Sets the height of the tick marks, in dp. */
    public void setTickHeight(float tickHeight) {
        this.tickHeight = tickHeight * getResources().getDisplayMetrics().density;
        invalidate();
    }

    /** Puts the thumbs on the two tick indices. */
    public void setThumbIndices(int leftThumbIndex, int rightThumbIndex) {
        if (leftThumbIndex < 0 || rightThumbIndex >= tickCount || leftThumbIndex > rightThumbIndex) {
            throw new IllegalArgumentException("Thumb index left " + leftThumbIndex + ", or right "
                    + rightThumbIndex + " is out of bounds.");
        }
        setIndices(leftThumbIndex, rightThumbIndex);
    }

    private void setIndices(int left, int right) {
        if (left == leftIndex && right == rightIndex) {
            return;
        }
        leftIndex = left;
        rightIndex = right;
        invalidate();
        if (listener != null) {
            listener.onIndexChangeListener(this, leftIndex, rightIndex);
        }
    }

    private float thumbRadius() {
        return Math.max(1f, getHeight() / 4f);
    }

    private float xOf(int index) {
        float start = getPaddingLeft() + thumbRadius();
        float end = getWidth() - getPaddingRight() - thumbRadius();
        return start + (end - start) * index / (tickCount - 1);
    }

    private int nearestIndex(float x) {
        float start = xOf(0);
        float end = xOf(tickCount - 1);
        if (end <= start) {
            return 0;
        }
        int index = Math.round((x - start) / (end - start) * (tickCount - 1));
        return Math.max(0, Math.min(tickCount - 1, index));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int index = nearestIndex(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(event.getX() - xOf(leftIndex));
                float toRight = Math.abs(event.getX() - xOf(rightIndex));
                // On a tie (both thumbs on one tick) the side of the touch decides.
                draggingLeft = toLeft < toRight || (toLeft == toRight && event.getX() < xOf(leftIndex));
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveThumb(index);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                moveThumb(index);
                return true;
            default:
                return true;
        }
    }

    private void moveThumb(int index) {
        if (draggingLeft) {
            setIndices(Math.min(index, rightIndex), rightIndex);
        } else {
            setIndices(leftIndex, Math.max(index, leftIndex));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        canvas.drawLine(xOf(0), y, xOf(tickCount - 1), y, barPaint);
        for (int i = 0; i < tickCount; i++) {
            float x = xOf(i);
            canvas.drawLine(x, y - tickHeight / 2, x, y + tickHeight / 2, barPaint);
        }
        canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, rangePaint);
        canvas.drawCircle(xOf(leftIndex), y, thumbRadius(), thumbPaint);
        canvas.drawCircle(xOf(rightIndex), y, thumbRadius(), thumbPaint);
    }
}
