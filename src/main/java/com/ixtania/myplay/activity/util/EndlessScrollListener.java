/*
 * Turns list scroll callbacks into onScrollUp and onScrollDown calls by comparing the last visible
 * position with the one seen on the previous onScroll call.
 */
package com.ixtania.myplay.activity.util;

import android.widget.AbsListView;

public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
	
	private int visibleThreshold = 0;
	private boolean loading = true;
	int lastVisibleItem = 0;

	public EndlessScrollListener() {
    }
	
	public abstract void onScrollUp();
	public abstract void onScrollDown();

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		int currentFirstItem = view.getLastVisiblePosition();

		// A position of -1, or a stored 0 as on the first call, never counts as scrolling down.
		if (currentFirstItem != -1 && lastVisibleItem != -1
				&& (lastVisibleItem != 0) && (currentFirstItem > lastVisibleItem)){
			onScrollDown();
		}else if (currentFirstItem < lastVisibleItem){
			onScrollUp();
		}
		
		lastVisibleItem = currentFirstItem;
		
	}
}
