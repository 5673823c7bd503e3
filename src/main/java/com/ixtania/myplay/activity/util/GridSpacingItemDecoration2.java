package com.ixtania.myplay.activity.util;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration2 extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration2(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    /**
     * Example with spanCount 3 and spacing 30 for both branches below.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        try {
            int position = parent.getChildAdapterPosition(view); // item position
            // items spanning 3 columns get no offsets
            if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams && ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanSize() == 3)
                return;
            // The column comes from the span index, so full-width items do not shift the column
            // of the items after them.
            int column = view.getLayoutParams() instanceof GridLayoutManager.LayoutParams ? ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex() : position % spanCount; // item column

            if (includeEdge) {
                // With an edge, lefts are 30, 20, 10 and rights are 10, 20, 30. Each gap between
                // neighbours sums to 30 and the outer edges get 30.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without an edge, lefts are 0, 10, 20 and rights are 20, 10, 0. Gaps are still 30
                // and the outer edges get 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
