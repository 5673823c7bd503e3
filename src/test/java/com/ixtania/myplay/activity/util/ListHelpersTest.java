/*
 * Tests four list helpers with hand-built views. EndlessScrollListener is fed a ListView whose
 * last visible row is scripted. GridSpacingItemDecoration and DividerItemDecoration are asked for
 * offsets on a RecyclerView that laidOut() measures and lays out at 300x1000. ResizeTransformer
 * changes a view's layout params. offsets() looks up the child at a position through the layout
 * manager, so rows must already be laid out when it is called.
 */
package com.ixtania.myplay.activity.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The list helpers: scroll direction of a list, spacing of a grid, dividers between rows and the
 * resizing of a view between its size and a maximum.
 */
@RunWith(RobolectricTestRunner.class)
public class ListHelpersTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void scrollListenerTellsDownFromUpByTheLastVisibleRow() {
        final int[] lastVisible = {0};
        // The override lets the test set the last visible row without an adapter.
        ListView list = new ListView(ctx) {
            @Override
            public int getLastVisiblePosition() {
                return lastVisible[0];
            }
        };
        final List<String> calls = new ArrayList<>();
        EndlessScrollListener listener = new EndlessScrollListener() {
            @Override
            public void onScrollUp() {
                calls.add("up");
            }

            @Override
            public void onScrollDown() {
                calls.add("down");
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        };
        // The first report only records the row; later ones compare with it.
        for (int row : new int[]{5, 8, 8, 3}) {
            lastVisible[0] = row;
            // Tracing 5, 8, 8, 3: the 5 is recorded, 8 is later so down, the equal 8 reports
            // nothing, and 3 is earlier so up.
            listener.onScroll(list, 0, 0, 20);
        }
        assertEquals(Arrays.asList("down", "up"), calls);
    }

    @Test
    public void gridSpacingSharesTheGapsBetweenColumnsAndEdges() {
        // Six items in three columns make two rows of 10 px each.
        RecyclerView grid = laidOut(new GridLayoutManager(ctx, 3), 6);
        GridSpacingItemDecoration spacing = new GridSpacingItemDecoration(3, 30, true);
        // These expectations match column-based sharing. With edges, column 0 gets left 30 - 0 =
        // 30 and right 30 * 1/3 = 10. Position 4 sits in column 1 of the second row and gets 20
        // and 20, with no top.
        assertEquals(new Rect(30, 30, 10, 30), offsets(spacing, grid, 0));
        assertEquals(new Rect(20, 0, 20, 30), offsets(spacing, grid, 4));

        GridSpacingItemDecoration inner = new GridSpacingItemDecoration(3, 30, false);
        // Without edges the outer sides get nothing. Column 0 gets right 30 - 30 * 1/3 = 20, and
        // position 4 gets 10 and 10, with a top of 30 because it is not in the first row.
        assertEquals(new Rect(0, 0, 20, 0), offsets(inner, grid, 0));
        assertEquals(new Rect(10, 30, 10, 0), offsets(inner, grid, 4));
    }

    @Test
    public void dividerHeightIsSplitBetweenNeighbouringRows() {
        RecyclerView list = laidOut(new LinearLayoutManager(ctx), 3);
        DividerItemDecoration divider = new DividerItemDecoration.DividerBuilder(ctx)
                .setColor(Color.GRAY).setHeight(4).build();
        // A height of 4 splits into 2 on each side of a gap, so the first row has only a bottom,
        // the middle row both, and the last only a top.
        assertEquals(new Rect(0, 0, 0, 2), offsets(divider, list, 0));
        assertEquals(new Rect(0, 2, 0, 2), offsets(divider, list, 1));
        assertEquals(new Rect(0, 2, 0, 0), offsets(divider, list, 2));
    }

    @Test
    public void resizeKeepsTheViewBetweenItsSizeAndTheMaximum() {
        View target = new View(ctx);
        target.setLayoutParams(new RelativeLayout.LayoutParams(100, 60));
        // The view starts at 100x60 and may grow to at most 300x180.
        ResizeTransformer transformer = new ResizeTransformer(target, null, 300, 180);

        // Each size is taken from the starting 100x60, not from the last result. 100 + 50 gives
        // 150x90, 100 + 250 passes 300 and is held at 300x180, and a zero width change returns to
        // 100x60 even with 20 for height. Every result keeps the 100:60 proportion.
        transformer.resizeBy(50, 30);
        assertEquals(150, target.getLayoutParams().width);
        assertEquals(90, target.getLayoutParams().height);
        transformer.resizeBy(250, 150);
        assertEquals(300, target.getLayoutParams().width);
        assertEquals(180, target.getLayoutParams().height);
        transformer.resizeBy(0, 20);
        assertEquals(100, target.getLayoutParams().width);
        assertEquals(60, target.getLayoutParams().height);
    }

    private Rect offsets(RecyclerView.ItemDecoration decoration, RecyclerView list, int position) {
        Rect rect = new Rect();
        // findViewByPosition finds only laid-out children, which is why laidOut() runs first.
        View child = list.getLayoutManager().findViewByPosition(position);
        decoration.getItemOffsets(rect, child, list, new RecyclerView.State());
        return rect;
    }

    private RecyclerView laidOut(RecyclerView.LayoutManager layoutManager, final int rows) {
        RecyclerView list = new RecyclerView(ctx);
        list.setLayoutManager(layoutManager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                // Rows of 10 px fit easily in the 1000 px height, so every position has a child.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return rows;
            }
        });
        // Exact measure and layout run the layout manager at once, so children exist before
        // offsets() is called.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 1000);
        return list;
    }
}
