// Stands in for the support library's android.support.v7.app.MediaRouteButton (mediarouter-v7; no cast device on this machine).
package android.support.v7.app;

import android.content.Context;
import android.support.v7.media.MediaRouteSelector;
import android.util.AttributeSet;
import android.view.View;

/**
 * The button that opens the route chooser for the routes its selector matches. It draws nothing,
 * and no route exists on this machine to choose.
 */
public class MediaRouteButton extends View {

    private MediaRouteSelector selector;

    public MediaRouteButton(Context context) {
        super(context);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        this.selector = selector;
    }
}
