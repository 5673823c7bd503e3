/*
 * Bottom navigation bar that keeps its own record of the selected tab id and sends both user taps
 * and code selections through selectTab and check. User taps go through the navigation listeners
 * with notify true; selectTab compares the id with selectedTabId to choose onTabSelected or
 * onTabReselected. selectTab(id) called from code only updates the mark, and selectHomeTab always
 * reports onTabSelected.
 */
package com.ixtania.myplay.activity.ui.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;
import android.view.MenuItem;

import com.vvproduction.jiosaavn.R;

/**
 * The home screen's bottom tabs. A tap on another tab reports onTabSelected, a tap on the tab
 * already selected reports onTabReselected. Screens without a tab of their own (radio, video)
 * can be selected by id as well: no item shows as checked then, but getSelectedTabId answers
 * that id.
 */
public class HomeBottomTabBar extends BottomNavigationView {

    public interface OnTabChangeListener {
        void onTabSelected(int id);

        void onTabReselected(int id);
    }

    private OnTabChangeListener listener;
    /**
     * Set by check() for any id, including ids with no menu item, so it can differ from the item
     * the bar shows as checked.
     */
    private int selectedTabId;

    public HomeBottomTabBar(Context context) {
        this(context, null);
    }

    public HomeBottomTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the default menu only when the layout supplied none, so a menu set in XML is
        // kept.
        if (getMenu().size() == 0) {
            inflateMenu(R.menu.home_bottom_tab_bar);
        }
        selectedTabId = getSelectedItemId();
        setOnNavigationItemSelectedListener(new OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Returning true lets the bar show the item as selected.
                selectTab(item.getItemId(), true);
                return true;
            }
        });
        setOnNavigationItemReselectedListener(new OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item) {
                selectTab(item.getItemId(), true);
            }
        });
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.listener = listener;
    }

    public int getSelectedTabId() {
        return selectedTabId;
    }

    /** Marks the tab as selected; the listener is not told (the activity marks the tab it opened). */
    public void selectTab(int id) {
        selectTab(id, false);
    }

    /**
     * Selects the tab; with notify false the listener is not told.
     */
    public void selectTab(int id, boolean notify) {
        // Worked out before check() updates selectedTabId; otherwise every call would look like a
        // reselection.
        boolean reselected = id == selectedTabId;
        check(id);
        if (notify && listener != null) {
            if (reselected) {
                listener.onTabReselected(id);
            } else {
                listener.onTabSelected(id);
            }
        }
    }

    /**
     * Selects the tab and reports it as newly selected even when it was selected already, so the
     * tab opens afresh.
     */
    public void selectHomeTab(int id) {
        check(id);
        if (listener != null) {
            listener.onTabSelected(id);
        }
    }

    private void check(int id) {
        selectedTabId = id;
        MenuItem item = getMenu().findItem(id);
        // An id with no menu item leaves the bar's check mark as it was, while selectedTabId still
        // records the id.
        if (item != null) {
            item.setChecked(true);
        }
    }
}
