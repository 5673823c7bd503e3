/*
 * Draws a horizontally scrolling row of equal-width text tabs for a ViewPager and keeps it in step
 * with that pager. setViewPager registers the inner PageListener, copies the pager's current item
 * into the position fields and builds one TextView per adapter page title inside a single
 * horizontal LinearLayout. While the pager moves, the listener stores the page index and fraction,
 * scrolls the strip and invalidates, and onDraw reads those fields to place the indicator. Tab
 * taps work the other way: they set the pager's item, and the pager's selection callback then
 * restyles the titles. Every pager callback is passed on to the optional delegate after the strip
 * has updated itself.
 */
package com.ixtania.myplay.activity.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The search screen's tab strip: a scrollable row of text tabs, one per page title of the bound
 * ViewPager. A line runs along its bottom and a thicker indicator sits under the selected tab,
 * following the pager while it is dragged. Tapping a tab shows its page and tells the
 * {@link TabClickListener}.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** Told the title of a tab the user taps. */
    public interface TabClickListener {
        /**
         * Receives the title the tab was built with, which is an empty string when the adapter
         * gave no title for that page.
         */
        void onTabSelected(String tabName);
    }

    /**
     * Colour of the indicator and, when tabSwitch is on, of the selected tab's title.
     */
    private static final int INDICATOR_COLOR = 0xFF1E88E5;
    /**
     * Default divider colour, and the fixed colour of the bottom line.
     */
    private static final int UNDERLINE_COLOR = 0x1A000000;
    /**
     * Title colour of every tab except a highlighted one.
     */
    private static final int TEXT_COLOR = 0xFF666666;

    /**
     * Sole child of this scroll view, holding the tab views in page order, so a child's index
     * equals its page index; onDraw, scrollToChild and updateTabStyles all rely on that.
     */
    private final LinearLayout tabsContainer;
    /**
     * Shared by the indicator and the bottom line, so onDraw sets its colour before each
     * rectangle.
     */
    private final Paint rectPaint = new Paint();
    private final Paint dividerPaint = new Paint();
    /**
     * A single instance, so setViewPager can remove it from a previous pager before adding it to a
     * new one.
     */
    private final PageListener pageListener = new PageListener();

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private TabClickListener tabListener;

    /**
     * Page the pager is scrolled from and the fraction (0 up to, but not including, 1) of the way
     * to the next page; together they place the indicator.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    /**
     * Page the pager last selected. Only this field picks the highlighted title, so the title
     * colour changes on selection, not while the user drags.
     */
    private int selectedPosition = 0;

    /**
     * In pixels, applied with COMPLEX_UNIT_PX in updateTabStyles.
     */
    private int textSize;
    private int dividerColor = UNDERLINE_COLOR;
    /**
     * Off by default, so every title uses TEXT_COLOR.
     */
    private boolean tabSwitch = false;
    private int underlineHeight;
    private int indicatorHeight;
    private final int tabPadding;
    private final int dividerPadding;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches the container to at least the strip's width, so the weighted tabs share the
        // whole width when they fit.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // ViewGroups skip onDraw by default; without this the indicator, the bottom line and the
        // dividers would never be drawn.
        setWillNotDraw(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        // 14sp converted to pixels for this display and truncated to an int.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        underlineHeight = dp(2);
        indicatorHeight = dp(8);
        tabPadding = dp(16);
        dividerPadding = dp(12);

        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setAntiAlias(true);
        // The dividers are drawn as lines, so their thickness comes from this stroke width.
        dividerPaint.setStrokeWidth(dp(1));
    }

    /**
     * Converts dp to pixels for this display and truncates. For example, at density 2.0 dp(8) is
     * 16; at density 1.5 dp(1) is 1 (1.5 truncated).
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Binds the strip to the pager and builds one tab per page title of its adapter. */
    public void setViewPager(ViewPager pager) {
        // Detaches from the old pager so that pager's scrolling no longer moves this strip.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        // The argument must not be null, because it is used here without a check.
        pager.addOnPageChangeListener(pageListener);
        // No scroll callback has arrived yet, so the indicator and the highlight start on the
        // pager's current page with no offset.
        currentPosition = pager.getCurrentItem();
        selectedPosition = currentPosition;
        currentPositionOffset = 0f;
        // Tabs are built only here, so an adapter whose titles or count change needs another
        // setViewPager call before the strip reflects it.
        buildTabs();
    }

    /** The pager's page changes are passed on to this listener as well. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    public void setTabListener(TabClickListener listener) {
        tabListener = listener;
    }

    /** Size of the tab titles in pixels. */
    public void setTextSize(int textSizePx) {
        textSize = textSizePx;
        // Restyles the tabs that already exist; tabs built later get the same style from
        // buildTabs.
        updateTabStyles();
    }

    /** Colour of the lines between tabs. */
    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    /** When on, the selected tab's title switches to the indicator colour. */
    public void setTabSwitch(boolean tabSwitch) {
        this.tabSwitch = tabSwitch;
        updateTabStyles();
    }

    /** Height in pixels of the line along the strip's bottom. */
    public void setUnderlineHeight(int heightPx) {
        underlineHeight = heightPx;
        invalidate();
    }

    /** Height in pixels of the selected tab's indicator. */
    public void setIndicatorHeight(int heightPx) {
        indicatorHeight = heightPx;
        invalidate();
    }

    private void buildTabs() {
        // Clears the previous tabs so that binding again does not append a second set.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter gives zero tabs, and onDraw then draws nothing.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title.toString());
        }
        // Gives the new tabs the current text size and highlight.
        updateTabStyles();
    }

    /**
     * Position and title are captured by the click listener, so each tab always reports the page
     * it was built for.
     */
    private void addTab(final int position, final String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager != null) {
                    // Setting the item makes the pager call PageListener, which moves the
                    // indicator and restyles the titles; the click itself changes no strip state.
                    pager.setCurrentItem(position);
                }
                if (tabListener != null) {
                    // Called even when no pager is bound and even when the tapped tab is already
                    // selected.
                    tabListener.onTabSelected(title);
                }
            }
        });
        // Zero width with weight 1 splits the container's width evenly; for example, four tabs in
        // a 400px strip get 100px each.
        tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // A title is highlighted only when tabSwitch is on and its index is selectedPosition.
            tab.setTextColor(tabSwitch && i == selectedPosition ? INDICATOR_COLOR : TEXT_COLOR);
        }
    }

    /**
     * Scrolls so that the tab at position, moved on by offset pixels, ends up one tab width from
     * the left edge, which keeps the previous tab in view.
     */
    private void scrollToChild(int position, int offset) {
        View tab = tabsContainer.getChildAt(position);
        // A position with no tab, such as one past the end or any position when there are no tabs,
        // leaves the scroll where it is.
        if (tab == null) {
            return;
        }
        int newScrollX = tab.getLeft() + offset;
        // The first tab at offset 0 is not shifted back, so it scrolls to 0. Otherwise, with a tab
        // left of 300, a width of 100 and an offset of 40, the target is 300 + 40 - 100 = 240.
        if (position > 0 || offset > 0) {
            newScrollX -= tab.getWidth();
        }
        // HorizontalScrollView clamps this to its scrollable range, so a negative or oversized
        // target stops at an end.
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int tabCount = tabsContainer.getChildCount();
        // The layout editor preview and a strip with no tabs skip drawing; this also keeps
        // getChildAt(currentPosition) below from being called on an empty container.
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        final int height = getHeight();

        // the indicator under the current tab, slid toward the next one while the pager moves
        View currentTab = tabsContainer.getChildAt(currentPosition);
        // With no pager movement, the indicator spans the current tab exactly.
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Blends linearly toward the next tab. With an offset of 0.25, a current tab spanning
        // 0–100 and a next tab spanning 100–200, the indicator spans 25–125. The last tab has no
        // next tab, so its indicator stays put.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        rectPaint.setColor(INDICATOR_COLOR);
        // The indicator and the bottom line are both anchored to the bottom edge; the line is
        // drawn second, so it lies over the indicator's lowest pixels.
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

        rectPaint.setColor(UNDERLINE_COLOR);
        // Uses the container's width, not the strip's, so the line runs under every tab, including
        // tabs scrolled out of view.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        // A fully transparent divider colour skips the dividers. Otherwise a line is drawn at the
        // right edge of every tab but the last, inset by dividerPadding at the top and bottom.
        if (Color.alpha(dividerColor) != 0) {
            dividerPaint.setColor(dividerColor);
            for (int i = 0; i < tabCount - 1; i++) {
                View tab = tabsContainer.getChildAt(i);
                canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
            }
        }
    }

    /**
     * Updates the strip's own state first and then forwards each callback unchanged to the
     * delegate, if one is set.
     */
    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page on the left of the two being shown; positionOffset is how far
            // the pager has moved toward the next page.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // Scrolls the strip by the same fraction of the tab's width; for example, an
                // offset of 0.5 on a 120px tab adds 60px.
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
                // Once the pager settles, the strip snaps to the current item at offset 0, so the
                // final scroll does not depend on the truncated offsets of the last drag frame.
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Resets the offset so the indicator sits under the selected tab until the next scroll
            // callback, and restyles the titles for the new selection.
            selectedPosition = position;
            currentPosition = position;
            currentPositionOffset = 0f;
            updateTabStyles();
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }
}
