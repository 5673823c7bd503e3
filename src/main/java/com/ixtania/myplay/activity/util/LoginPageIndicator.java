/*
 * Draws one dot view per pager page and keeps the selected state on the dot of the current page.
 * setViewPager builds the dots from the adapter's count and hooks pageListener into the pager.
 * After that, each page change moves the selection.
 */
package com.ixtania.myplay.activity.util;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.vvproduction.jiosaavn.R;

/**
 * A row of dots, one per page of the pager it is given; the dot of the page shown is selected.
 */
public class LoginPageIndicator extends LinearLayout {

    /**
     * Kept as one field so the same listener can later be removed from the pager it was added to.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectDot(position);
        }
    };

    private ViewPager viewPager;

    public LoginPageIndicator(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public LoginPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Shows one dot per page of the pager's adapter (set it first) and follows its page. */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            // Unhooks the previous pager so its page changes stop moving these dots.
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A missing adapter gives no dots. A later change in the page count shows only after
        // setViewPager is called again.
        int count = adapter == null ? 0 : adapter.getCount();
        int size = getResources().getDimensionPixelSize(R.dimen.login_indicator_dot_size);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            dot.setBackgroundResource(R.drawable.login_indicator_dot);
            LayoutParams params = new LayoutParams(size, size);
            // Half a dot on each side: with a size of 8 px each dot takes 16 px, and neighbouring
            // dots sit 8 px apart.
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            addView(dot, params);
        }
        pager.addOnPageChangeListener(pageListener);
        // Marks the current page at once, since onPageSelected fires only on later changes.
        selectDot(pager.getCurrentItem());
    }

    private void selectDot(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
