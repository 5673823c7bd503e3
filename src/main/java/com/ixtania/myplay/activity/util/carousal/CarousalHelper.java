/*
 * Finds the child of a RecyclerView that spans the RecyclerView's horizontal or vertical midpoint,
 * comparing on-screen coordinates. The find and get methods scan children in child order and ask
 * the matching isXCentered predicate about each one. They return the first match, either as the
 * view itself or as its adapter position.
 */
package com.ixtania.myplay.activity.util.carousal;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CarousalHelper {


	/**
	 * Returns the first horizontally centered view.
	 * @param rv CarousalRecyclerView
	 * @return View at the center of CaursalRecyclerView
	 */
	public static View findHorizontallyCenteredView(RecyclerView rv) {
		// Only attached children are scanned, so this looks at what is laid out on screen, not at
		// every adapter item.
		int count = rv.getChildCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				View v = rv.getChildAt(i);
				if (CarousalHelper.isHorizontallyCentered(rv, v)) {
					return v;
				}
			}
		}
		return null;
	}
    /**
     * Returns whether a view is horizontally centered in the parent CaursalRecyclerView.
     * Used by {@link #findHorizontallyCenteredView(RecyclerView)} to find the first centered view.
     * @param rv CaursalRecyclerView
     * @param v View that might be centered
     * @return Whether the passed view is the horizontally centered
     */
    public static boolean isHorizontallyCentered(RecyclerView rv, View v) {
        boolean found = false;
        int count = rv.getChildCount();
        int rvScreenLocation[] = new int[2];
        int vScreenLocation[] = new int[2];
        rv.getLocationOnScreen(rvScreenLocation);
        // Both locations are in screen coordinates, so the RecyclerView's own offset is added
        // before comparing. Example: a RecyclerView at x=0 and 1080 wide has center 540; a child
        // at x=400 and 300 wide spans 400–700 and counts as centered.
        int rvCenter = rvScreenLocation[0] + rv.getWidth() / 2;
        if (count > 0) {
            v.getLocationOnScreen(vScreenLocation);
            // Both edges are inclusive, so two adjacent children whose shared edge lies exactly on
            // the center both qualify; the scanning methods then pick the earlier child.
            if(vScreenLocation[0] <= rvCenter && (vScreenLocation[0] + v.getWidth()) >= rvCenter)
                found = true;
        }
        return found;
    }
    /**
     * Returns the adapter position of the first centered child. When no child straddles the
     * center, it returns the child count instead, which is 0 for an empty RecyclerView.
     */
    public static int getHorizontallyCenteredPosition(RecyclerView rv) {
        int count = rv.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View v = rv.getChildAt(i);
                if (CarousalHelper.isHorizontallyCentered(rv, v)) {
                    return rv.getChildAdapterPosition(v);
                }
            }
            return count;
        }
        return count;
    }

    public static boolean isVerticallyCentered(RecyclerView rv, View v) {
        boolean found = false;
        int count = rv.getChildCount();
        int rvScreenLocation[] = new int[2];
        int vScreenLocation[] = new int[2];
        rv.getLocationOnScreen(rvScreenLocation);
        // This is the same test as the horizontal one, but it uses the y coordinate and the
        // height.
        int rvCenter = rvScreenLocation[1] + rv.getHeight() / 2;
        if (count > 0) {
            v.getLocationOnScreen(vScreenLocation);
            if((vScreenLocation[1] <= rvCenter) && (vScreenLocation[1] + v.getHeight()) >= rvCenter)
            {
                found = true;
            }
        }
        return found;
    }

    //if vertical carousal
	public static View findVerticallyCenteredView(RecyclerView rv) {
		int count = rv.getChildCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				View v = rv.getChildAt(i);
				if (CarousalHelper.isVerticallyCentered(rv, v)) {
					return v;
				}
			}
		}
		return null;
	}
    public static int getVerticallyCenteredPosition(RecyclerView rv) {
        int count = rv.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View v = rv.getChildAt(i);
                if (CarousalHelper.isVerticallyCentered(rv, v)) {
                    return rv.getChildAdapterPosition(v);
                }
            }
            return count;
        }
        return count;
    }

}
