// Stands in for the repackaged MagicIndicator tab-indicator library's com.PageIndicator.MagicIndicator; the library is not served.
package com.PageIndicator;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row of text tabs, one per title, sharing the width. A tap on a tab reports its index to the
 * tab click listener; the selected tab is drawn bold and opaque, the others faded.
 */
public class MagicIndicator extends LinearLayout {

    /** Told the index of a tapped tab. */
    public interface OnTabClickListener {
        void onTabClick(int index);
    }

    private OnTabClickListener tabClickListener;
    private int selectedIndex = -1;

    public MagicIndicator(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Replaces the tabs with one per title; no tab is selected afterwards. */
    public void setTitles(List<CharSequence> titles) {
        removeAllViews();
        selectedIndex = -1;
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setPadding(padding, padding, padding, padding);
            tab.setClickable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabClickListener != null) tabClickListener.onTabClick(index);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            markTab(tab, false);
        }
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    /** Marks the tab at index as the selected one and unmarks the rest. */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            markTab((TextView) getChildAt(i), i == index);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    private static void markTab(TextView tab, boolean selected) {
        tab.setSelected(selected);
        tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        tab.setAlpha(selected ? 1f : 0.6f);
    }
}
