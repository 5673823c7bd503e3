/*
 * Stores the view a transformer changes and the view it follows. Subclasses and callers reach the
 * changed view through getTargetView, while the followed view stays private here.
 */
package com.ixtania.myplay.activity.util;

import android.view.View;

/**
 * Base of the view transformers: holds the view a subclass moves or resizes and the view it
 * follows.
 */
public abstract class BaseTransformer {

    private final View targetView;
    private final View otherView;

    public BaseTransformer(View targetView, View otherView) {
        this.targetView = targetView;
        this.otherView = otherView;
    }

    public View getTargetView() {
        return targetView;
    }
}
