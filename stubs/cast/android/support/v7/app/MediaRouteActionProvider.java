// Stands in for the support library's android.support.v7.app.MediaRouteActionProvider (mediarouter-v7; no cast device on this machine).
package android.support.v7.app;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.View;

/**
 * Puts a MediaRouteButton in an action bar menu item. The button is made by
 * onCreateMediaRouteButton when the menu asks for the item's view; before that there is none.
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

    public MediaRouteButton onCreateMediaRouteButton() {
        return new MediaRouteButton(getContext());
    }
}
