// Stands in for the Google Cast framework's com.google.android.gms.cast.MediaStatus (no cast device on this machine).
package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.List;

/**
 * A receiver's media status. The player state and idle reason constants carry the framework's
 * values. No receiver sends a status here, so the queue stays empty.
 */
public class MediaStatus {

    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    public static final int IDLE_REASON_NONE = 0;
    public static final int IDLE_REASON_FINISHED = 1;
    public static final int IDLE_REASON_INTERRUPTED = 3;

    private final List<MediaQueueItem> queueItems = new ArrayList<MediaQueueItem>();

    public List<MediaQueueItem> getQueueItems() {
        return queueItems;
    }
}
