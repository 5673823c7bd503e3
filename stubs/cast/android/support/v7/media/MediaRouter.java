// Stands in for the support library's android.support.v7.media.MediaRouter (mediarouter-v7; no cast device on this machine).
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The process-wide media router. No cast device exists on this machine, so no route matches a
 * selector and no route is ever added, selected or removed: registered callbacks are kept and
 * never called.
 */
public final class MediaRouter {

    private static MediaRouter instance;

    private final List<Callback> callbacks = new ArrayList<Callback>();

    private MediaRouter() {
    }

    /**
     * Ignores the context and works from any thread, whereas the support library rejects a null
     * context and throws when called off the main thread.
     */
    public static synchronized MediaRouter getInstance(Context context) {
        if (instance == null) {
            instance = new MediaRouter();
        }
        return instance;
    }

    /** Whether a route matching the selector is known; never, as no route exists. */
    public boolean isRouteAvailable(MediaRouteSelector selector, int flags) {
        return false;
    }

    /**
     * Ignores the selector and flags, and takes a null callback, which the support library
     * rejects.
     */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /** Told about routes as they come, go, and are selected or unselected. */
    public abstract static class Callback {

        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }

    /** A route to a media device; its extras carry the device. */
    public static class RouteInfo {

        private final Bundle extras;

        RouteInfo(Bundle extras) {
            this.extras = extras;
        }

        public Bundle getExtras() {
            return extras;
        }
    }
}
