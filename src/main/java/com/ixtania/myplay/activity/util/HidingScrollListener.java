/*
 * Tracks RecyclerView scrolling to decide when a bar should hide or show, and tells the subclass
 * through onShow, onHide and onOffsetChanged. onScrolled accumulates scrollOffset, held between 0
 * and maxOffset (the action bar height plus 1dp), and totalScrollY, the overall distance scrolled.
 * onScrollStateChanged snaps the bar fully shown or fully hidden when scrolling stops. In tab mode
 * it also reports the last visible item position to CommonAnalytics after each drag.
 */
package com.ixtania.myplay.activity.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.vvproduction.jiosaavn.R;

public abstract  class HidingScrollListener extends RecyclerView.OnScrollListener {
    private int totalScrollY;
    private int scrollOffset = 0;
    private boolean visible = true;
    private int maxOffset;
    boolean dragging = false;
    private boolean tabMode = false;
    private boolean enabled = true;

    private String analyticsKey = null;
    private int lastReportedPosition;

    public abstract void onShow();
    public abstract void onHide();
    public abstract void onOffsetChanged(int offSetValue);


    public HidingScrollListener(Context context) {
        this.maxOffset = (int) (AppUtils.getActionBarHeight(context)
                + context.getResources().getDimension(R.dimen.margin_1dp));
    }

    public HidingScrollListener(Context context, boolean tabMode){
        this.tabMode = tabMode;
        this.maxOffset = (int) (AppUtils.getActionBarHeight(context)
                + context.getResources().getDimension(R.dimen.margin_1dp));
    }

    public HidingScrollListener(Context context, boolean tabMode, String analyticsId) {
       this(context,tabMode);
       this.analyticsKey = analyticsId;
    }

    private void clampOffset() {
        if (scrollOffset > maxOffset) {
            scrollOffset = maxOffset;
        } else if (scrollOffset < 0) {
            scrollOffset = 0;
        }
    }

    private void show() {
        // onShow fires only while the offset is above 0, and onHide only while it is below
        // maxOffset, so a bar already at that end is not notified again.
        if (scrollOffset > 0) {
            onShow();
            scrollOffset = 0;
        }
        visible = true;
    }

    private void hide() {
        if (scrollOffset < maxOffset) {
            onHide();
            scrollOffset = maxOffset;
        }
        visible = false;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        if(enabled){
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // When scrolling stops, the bar always shows within the first maxOffset of
                // scrolling. A visible bar hides once pushed more than 10 pixels, and a hidden bar
                // returns once pulled back more than 70. With maxOffset 150, a hidden bar at
                // offset 70 shows (150 - 70 = 80), while at offset 90 it stays hidden.
                if (totalScrollY < maxOffset) {
                    this.show();
                } else {
                    if (visible) {
                        if (scrollOffset > 10) {
                            this.hide();
                        } else {
                            this.show();
                        }
                    } else {
                        if (maxOffset - scrollOffset > 70) {
                            this.show();
                        } else {
                            this.hide();
                        }
                    }
                }
            }
        }

        // In tab mode, report how far the list was scrolled after a drag
        if (tabMode){
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE: {
                    System.out.println(ScreenTracker.getCurrentScreen()+" HidingScrollListenerTab SCROLL_STATE_IDLE ::::"+dragging);
                    // Only an idle that follows a drag reports. SETTLING leaves dragging set, so a
                    // fling is reported when it stops. A position is sent only when it is above 0
                    // and differs from the last one sent, and it is sent as a 1-based count.
                    if (dragging) {

                        int lastItemOffset =
                                RecyclerScrollListener.lastVisibleIndex(recyclerView.getLayoutManager());

                        if(lastReportedPosition!= lastItemOffset &&
                                lastItemOffset > 0 ) {

                            if(!TextUtils.isEmpty(analyticsKey)){
                                CommonAnalytics.trackPageScrolled(analyticsKey, lastItemOffset+1);
                            }else{
                                CommonAnalytics.trackPageScrolled(ScreenTracker.getCurrentScreen(), lastItemOffset+1);
                            }

                            lastReportedPosition = lastItemOffset;
                        }
                    }
                    dragging = false;
                    break;
                }
                case RecyclerView.SCROLL_STATE_DRAGGING: {
                    dragging = true;
                    System.out.println(ScreenTracker.getCurrentScreen()+" HidingScrollListenerTab SCROLL_STATE_DRAGGING ::::"+dragging);
                    break;
                }
                case RecyclerView.SCROLL_STATE_SETTLING: {
                    System.out.println(ScreenTracker.getCurrentScreen()+" HidingScrollListenerTab SCROLL_STATE_SETTLING ::::"+dragging);
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Clamping runs before reporting, which pulls the offset added at the end of the previous
        // call back into range: at maxOffset 150 and offset 140, a dy of 30 leaves 170, and the
        // next call reports 150.
        clampOffset();

        // Treat the view as shown again when the home activity reports its bottom panel shown
        if(scrollOffset>0 && HomeActivity.instance!= null && !visible && HomeActivity.instance.isBottomPanelShown()){
            visible = true;
            scrollOffset = 0;
        }

        onOffsetChanged(scrollOffset);

        // scrollOffset only moves toward an end it has not reached: down while below maxOffset, up
        // while above 0.
        if ((scrollOffset < maxOffset && dy > 0) || (scrollOffset > 0 && dy < 0)) {
            scrollOffset += dy;
        }

        // A negative total is zeroed on the following call instead of adding that call's dy.
        if (totalScrollY < 0) {
            totalScrollY = 0;
        } else {
            totalScrollY += dy;
        }
    }

}
