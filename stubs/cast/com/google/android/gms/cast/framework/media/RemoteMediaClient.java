// Stands in for the Google Cast framework's com.google.android.gms.cast.framework.media.RemoteMediaClient (no cast device on this machine).
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls the media of a cast session. Only a connected session has one, and no cast device
 * exists on this machine, so none is ever made. Its answers are those of a client whose receiver
 * sent no status: no media, player state unknown, not playing; its requests reach no receiver.
 */
public class RemoteMediaClient {

    /** Told when the receiver's status, metadata, queue, preload or ad breaks change. */
    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    /**
     * Listeners are kept but never called, since no status ever arrives.
     */
    private final List<Listener> listeners = new ArrayList<Listener>();

    private RemoteMediaClient() {
    }

    public void addListener(Listener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public MediaStatus getMediaStatus() {
        return null;
    }

    public MediaInfo getMediaInfo() {
        return null;
    }

    public MediaQueueItem getCurrentItem() {
        return null;
    }

    public int getPlayerState() {
        return MediaStatus.PLAYER_STATE_UNKNOWN;
    }

    public int getIdleReason() {
        return MediaStatus.IDLE_REASON_NONE;
    }

    public boolean isPlaying() {
        return false;
    }

    public boolean isLiveStream() {
        return false;
    }

    public boolean isLoadingNextItem() {
        return false;
    }

    public boolean hasMediaSession() {
        return false;
    }

    public long getApproximateStreamPosition() {
        return 0;
    }

    /**
     * The framework's request methods return a PendingResult and must run on the main thread;
     * these return nothing and send nothing.
     */
    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition, JSONObject customData) {
    }

    public void queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, JSONObject customData) {
    }

    public void queueAppendItem(MediaQueueItem item, JSONObject customData) {
    }

    public void queueRemoveItem(int itemId, JSONObject customData) {
    }

    public void play() {
    }

    public void pause() {
    }

    public void seek(long position) {
    }
}
