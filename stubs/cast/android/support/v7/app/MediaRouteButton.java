// Stands in for the support library's android.support.v7.app.MediaRouteButton (mediarouter-v7; no cast device on this machine).
package android.support.v7.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.media.MediaRouteSelector;
import android.util.AttributeSet;
import android.view.View;

/**
 * The button that opens the route chooser for the routes its selector matches. It draws nothing,
 * and no route exists on this machine to choose. It measures to the size of the real button's
 * cast icon (an action button's 48 dp), not to all the room offered.
 */
public class MediaRouteButton extends View {

    private MediaRouteSelector selector;

    public MediaRouteButton(Context context) {
        super(context);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    /** The cast icon; the button draws none. */
    public void setRemoteIndicatorDrawable(Drawable d) {
    }

    /**
     * Stores the selector without the null check of the support library's button, which throws
     * IllegalArgumentException on a null selector, and registers no router callback.
     */
    public void setRouteSelector(MediaRouteSelector selector) {
        this.selector = selector;
    }
}
