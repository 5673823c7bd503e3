/*
 * Reserves space around each row through the subclass's offsets and draws a straight line in it
 * for every row except the adapter's last. The decoration copies its colour and size provider from
 * the builder once, at construction, so later builder changes do not reach it. The builder is
 * typed on itself so a subclass builder keeps its own type through chained setters.
 */
package com.ixtania.myplay.activity.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a colour line below every row but the last. A subclass gives the line's bounds and the
 * space it takes; the builder gives its colour and height. The paint and drawable providers stay
 * unset (a subclass reads them).
 */
public abstract class BaseDividerDecoration extends RecyclerView.ItemDecoration {

    protected enum DividerType {
        DRAWABLE, COLOR
    }

    public interface PaintProvider {
        Paint dividerPaint(int position, RecyclerView parent);
    }

    public interface SizeProvider {
        int dividerSize(int position, RecyclerView parent);
    }

    public interface DrawableProvider {
        Drawable dividerDrawable(int position, RecyclerView parent);
    }

    protected DividerType dividerType = DividerType.COLOR;
    protected PaintProvider paintProvider;
    protected SizeProvider sizeProvider;
    protected DrawableProvider drawableProvider;
    /**
     * One Paint is reused for every line; its colour and stroke width are set again before each
     * draw.
     */
    private final Paint paint = new Paint();
    private final int color;

    protected BaseDividerDecoration(BaseDividerBuilder<?> builder) {
        this.sizeProvider = builder.sizeProvider;
        this.color = builder.color;
    }

    protected abstract Rect getDividerBound(int position, RecyclerView parent, View child);

    protected abstract void setItemOffsets(Rect outRect, int position, RecyclerView parent);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, such as one being animated out, gets zero offsets so no
        // space is kept for it.
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        setItemOffsets(outRect, position, parent);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Example: with 5 items lastPosition is 4, so rows 0 to 3 get a line; with no adapter it
        // is -1, which every position meets or passes, so nothing is drawn.
        int lastPosition = parent.getAdapter() == null ? -1 : parent.getAdapter().getItemCount() - 1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // getItemOffsets does not skip the last row, so any space around it comes only from
            // the subclass's setItemOffsets.
            if (position == RecyclerView.NO_POSITION || position >= lastPosition) {
                continue;
            }
            Rect bounds = getDividerBound(position, parent, child);
            paint.setColor(color);
            // The size provider is asked per position, so each row's stroke width can differ.
            paint.setStrokeWidth(sizeProvider.dividerSize(position, parent));
            // Only two corners of the bound are used: the line runs from (left, top) to (right,
            // bottom), and the stroke width spreads evenly on both sides of it.
            canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom, paint);
        }
    }

    /**
     * Collects the divider's colour and height; T is the concrete builder so the setters chain.
     */
    public static class BaseDividerBuilder<T extends BaseDividerBuilder<T>> {

        protected final Context context;
        private SizeProvider sizeProvider;
        private int color;

        public BaseDividerBuilder(Context context) {
            this.context = context;
        }

        /**
         * The unchecked cast holds as long as each subclass builder names itself as T.
         */
        @SuppressWarnings("unchecked")
        public T setColor(int color) {
            this.color = color;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setHeight(final int height) {
            // The height is captured once, so this provider returns the same size for every
            // position.
            this.sizeProvider = new SizeProvider() {
                @Override
                public int dividerSize(int position, RecyclerView parent) {
                    return height;
                }
            };
            return (T) this;
        }

        /**
         * The line needs its height.
         */
        protected void checkParams() {
            if (sizeProvider == null) {
                throw new IllegalStateException("a divider needs setHeight");
            }
        }
    }
}
