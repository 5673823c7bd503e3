/*
 * Wraps a MediaBrowserCompat connection to a given service class. connect builds the browser, and
 * the connection callback then creates the session controller and registers the stored controller
 * callback. Next it calls the subclass hook onConnected and subscribes to the root; the children
 * reach onChildrenLoaded. disconnect undoes this in reverse order. Queue building is separate from
 * the connection: it only turns tracks into QueueItems with a running id counter held in this
 * object.
 */
package com.ixtania.myplay.activity.ui.media;

import android.content.ComponentName;
import android.content.Context;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects a media browser to a media browser service, keeps the controller of the service's
 * session (with the registered controller callback) and builds session queue items from tracks.
 * Subclasses hear of the connection in onConnected and of the root's children in
 * onChildrenLoaded.
 */
public class MediaBrowserConnection {

    private static final String TAG = "MediaBrowserConnection";

    private final Context context;
    private final Class serviceClass;
    /**
     * Null means connect has not run, or disconnect has run since; connect uses this to build the
     * browser only once.
     */
    private MediaBrowserCompat mediaBrowser;
    /**
     * The controller is non-null only between a successful onConnected and disconnect.
     */
    private MediaControllerCompat mediaController;
    private MediaControllerCompat.Callback controllerCallback;
    /**
     * Queue id the next built item gets: buildQueueItems starts again at 0,
     * buildSubsequentQueueItems goes on from the last built item.
     */
    private long nextQueueId = 0;

    private final MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            try {
                // Creating the controller from the session token can throw RemoteException. The
                // catch logs it, and the hook and subscription below are then skipped.
                mediaController = new MediaControllerCompat(context, mediaBrowser.getSessionToken());
                if (controllerCallback != null) {
                    // The callback is registered before the subclass hook runs, so the hook
                    // already sees a controller that reports to it.
                    mediaController.registerCallback(controllerCallback);
                }
                MediaBrowserConnection.this.onConnected(mediaController);
                // Subscription comes last, so the children arrive after onConnected.
                mediaBrowser.subscribe(mediaBrowser.getRoot(), subscriptionCallback);
            } catch (RemoteException e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onConnectionFailed() {
            // A failure is only logged. The browser field stays set, so connect will not try again
            // until disconnect clears it.
            Logger.logWarning(TAG, "onConnectionFailed");
        }
    };

    private final MediaBrowserCompat.SubscriptionCallback subscriptionCallback = new MediaBrowserCompat.SubscriptionCallback() {
        @Override
        public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
            MediaBrowserConnection.this.onChildrenLoaded(parentId, children);
        }
    };

    public MediaBrowserConnection(Context context, Class serviceClass) {
        this.context = context;
        this.serviceClass = serviceClass;
    }

    /**
     * The callback registered on the session's controller once connected.
     */
    public void setControllerCallback(MediaControllerCompat.Callback callback) {
        // The callback is registered only in onConnected, so it must be set before the connection
        // completes. Setting it later has no effect until the next connection.
        this.controllerCallback = callback;
    }

    /**
     * Connects to the service, once.
     */
    public void connect() {
        if (mediaBrowser == null) {
            mediaBrowser = new MediaBrowserCompat(context, new ComponentName(context, serviceClass),
                    connectionCallback, null);
            mediaBrowser.connect();
        }
    }

    /**
     * Unregisters the controller callback and ends the connection.
     */
    public void disconnect() {
        if (mediaController != null) {
            if (controllerCallback != null) {
                // The callback is unregistered while the controller is still at hand; clearing the
                // field first would lose the reference needed to unregister.
                mediaController.unregisterCallback(controllerCallback);
            }
            mediaController = null;
        }
        if (mediaBrowser != null) {
            mediaBrowser.disconnect();
            // Clearing the field lets a later connect build a new browser.
            mediaBrowser = null;
        }
    }

    /**
     * Queue items for the tracks, with queue ids 0, 1, 2, ...
     */
    public List<MediaSessionCompat.QueueItem> buildQueueItems(List<Track> tracks) {
        // For example, building 3 tracks gives ids 0, 1, 2; a later buildSubsequentQueueItems call
        // with 2 tracks gives ids 3 and 4.
        nextQueueId = 0;
        return buildSubsequentQueueItems(tracks);
    }

    /**
     * Queue items for tracks that follow the last built ones: their queue ids go on from there.
     */
    public List<MediaSessionCompat.QueueItem> buildSubsequentQueueItems(List<Track> tracks) {
        List<MediaSessionCompat.QueueItem> items = new ArrayList<>();
        // Null tracks give an empty list and leave the id counter unchanged.
        if (tracks != null) {
            for (Track track : tracks) {
                MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                        .setMediaId(String.valueOf(track.getId()))
                        .setTitle(track.getTitle())
                        .setSubtitle(track.getAlbumName())
                        .build();
                items.add(new MediaSessionCompat.QueueItem(description, nextQueueId++));
            }
        }
        return items;
    }

    /**
     * Called once connected, with the controller of the service's session.
     */
    protected void onConnected(MediaControllerCompat mediaController) {
    }

    /**
     * Called with the children of the service's root.
     */
    protected void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
    }
}
