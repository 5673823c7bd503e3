// Stands in for the Google Cast framework's com.google.android.gms.cast.framework.CastButtonFactory (no cast device on this machine).
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouteSelector;

import com.google.android.gms.cast.CastMediaControlIntent;

/**
 * Sets up route buttons to look for cast devices that run the app's receiver.
 */
public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        // Works from any thread and uses only the receiver id's category, whereas the framework
        // must be called on the main thread.
        CastContext castContext = CastContext.getSharedInstance(context);
        button.setRouteSelector(new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(
                        castContext.castOptions.receiverApplicationId))
                .build());
    }
}
