/*
 * Sizes and places horizontal dividers between RecyclerView rows on top of a base divider
 * decoration, whose provider fields and divider type it reads. A builder carries the settings,
 * including left and right insets, into the private constructor. setItemOffsets splits each
 * divider's size between the two rows it separates. getDividerBound then places the divider inside
 * that gap, narrowed by the parent's padding plus the insets.
 */
package com.ixtania.myplay.activity.util;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends BaseDividerDecoration {

    private DividerStyle style;
    public int leftPadding = 0;

    public int rightPadding = 0;

    private DividerItemDecoration(DividerBuilder builder) {
        super(builder);
        this.style = builder.style;
        this.leftPadding = builder.leftPadding;
        this.rightPadding = builder.rightPadding;

    }


    /**
     * Returns the divider size at the given position, taken from the paint, size or drawable provider.
     *
     * @param position divider position
     * @param parent
     * @return divider size
     */
    private int getDividerSize(int position, RecyclerView parent) {
        // The providers are tried in a fixed order: paint stroke width first, then explicit size,
        // then drawable intrinsic height; with none set, every call throws.
        int size;
        if (paintProvider != null) {
            size = (int) paintProvider.dividerPaint(position, parent).getStrokeWidth();
        } else if (sizeProvider != null) {
            size = sizeProvider.dividerSize(position, parent);
        } else if (drawableProvider != null) {
            size = drawableProvider.dividerDrawable(position, parent).getIntrinsicHeight();
        } else {
            throw new RuntimeException("failed to get size");
        }
        return size;
    }

    @Override
    protected Rect getDividerBound(int position, RecyclerView parent, View child) {
        Rect bounds = new Rect(0, 0, 0, 0);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        int dividerSize = getDividerSize(position, parent);
        bounds.left = parent.getPaddingLeft()+leftPadding;
        bounds.right = parent.getWidth() - parent.getPaddingRight()-rightPadding;

        if (dividerType == DividerType.DRAWABLE) {
            bounds.top = child.getBottom() + params.topMargin;
            bounds.bottom = bounds.top + dividerSize;
        } else {
            // For any type other than DRAWABLE the bound collapses to a line in the middle of the
            // gap, because a paint stroke is drawn centred on its line: with size 4, a child
            // bottom at 100 and no margin, the line sits at 102 and the stroke covers 100 to 104.
            bounds.top = child.getBottom() + params.topMargin + dividerSize / 2;
            bounds.bottom = bounds.top;
        }
        return bounds;
    }


    @Override
    protected void setItemOffsets(Rect outRect, int position, RecyclerView parent) {
        int dividerSize = getDividerSize(position, parent);

        // Each row takes half of its own divider below it and half of the previous divider above
        // it. With size 4 everywhere, the first row gets bottom 2, a middle row gets top 2 and
        // bottom 2, and the last row gets top 2 only, which leaves a 4 pixel gap between rows.
        if(position==0){
            outRect.set(0, 0, 0, dividerSize / 2);
        }
        else {
            // size of the previous divider
            int dividerSizePrevious = getDividerSize(position -1, parent);
            if(position == (parent.getLayoutManager().getItemCount() - 1))
                outRect.set(0, dividerSizePrevious / 2, 0, 0);
            else
                outRect.set(0, dividerSizePrevious / 2, 0, dividerSize / 2);
        }
    }


    public interface DividerStyle {
    }

    public static class DividerBuilder extends BaseDividerBuilder<DividerBuilder> {

        private DividerStyle style = new DividerStyle() {};
        int leftPadding = 0;
        int rightPadding = 0;

        public DividerBuilder(Context context) {
            super(context);
        }

        public DividerItemDecoration build() {
            checkParams();
            return new DividerItemDecoration(this);
        }
    }
}
