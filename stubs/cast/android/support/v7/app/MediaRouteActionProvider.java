// Stands in for the support library's android.support.v7.app.MediaRouteActionProvider (mediarouter-v7; no cast device on this machine).
package android.support.v7.app;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.support.v7.media.MediaRouter;
import android.view.View;

/**
 * Puts a MediaRouteButton in an action bar menu item. The button is made by
 * onCreateMediaRouteButton when the menu asks for the item's view; before that there is none.
 * Like the real provider it keeps the item hidden while no route is available (none ever is here).
 */
public class MediaRouteActionProvider extends ActionProvider {

    private MediaRouteButton button;

    public MediaRouteActionProvider(Context context) {
        super(context);
    }

    public MediaRouteButton getMediaRouteButton() {
        return button;
    }

    @Override
    public View onCreateActionView() {
        button = onCreateMediaRouteButton();
        return button;
    }

    @Override
    public boolean overridesItemVisibility() {
        return true;
    }

    /** Whether a route other than the device's own is available (flag 1, ignore the default route). */
    @Override
    public boolean isVisible() {
        // Passes no selector, where the support library's provider passes its route selector and
        // its MediaRouter rejects a null one.
        return MediaRouter.getInstance(getContext()).isRouteAvailable(null, 1);
    }

    public MediaRouteButton onCreateMediaRouteButton() {
        return new MediaRouteButton(getContext());
    }
}
