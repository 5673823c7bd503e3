/*
 * Gives a ListView exactly one row that shows a fixed message, for a list that has nothing to
 * show. getCount is always 1 and getItem always returns the message, whatever the position. The
 * row is disabled, so it can't be tapped or selected. getView reuses the recycled view when there
 * is one and writes the message into its txt_heading text view.
 */
package com.ixtania.myplay.activity.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vvproduction.jiosaavn.R;

/**
 * A list's one row while it has nothing to show: the message, as HomeListingAdapter3 shows its
 * heading, for the screens that list in a ListView; its text takes the list's theme (the
 * leaderboard's list is themed for its dark page).
 */
public class EmptyStateAdapter extends BaseAdapter {

    private final String message;
    private final Activity activity;

    public EmptyStateAdapter(String message, Activity activity) {
        this.message = message;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return message;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // A disabled row ignores taps and gets no selection highlight, so the message can't be
        // mistaken for a list item.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row uses the same layout, so any recycled view already contains txt_heading and
        // can be reused as it is.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.text_layout, parent, false);
        ((TextView) view.findViewById(R.id.txt_heading)).setText(message);
        return view;
    }
}
