// Stands in for the Google Cast framework's com.google.android.gms.cast.MediaQueueItem (no cast device on this machine).
package com.google.android.gms.cast;

import org.json.JSONObject;

/**
 * One item of a receiver queue. The receiver gives each item its id; until then (and here, where
 * no receiver exists) the id is 0, the framework's invalid item id.
 */
public class MediaQueueItem {

    private final MediaInfo media;
    private int itemId;
    private JSONObject customData;

    MediaQueueItem(MediaInfo media) {
        this.media = media;
    }

    public MediaInfo getMedia() {
        return media;
    }

    public int getItemId() {
        return itemId;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    public static class Builder {

        private final MediaQueueItem item;

        /**
         * Takes a null media, which the Cast framework rejects with IllegalArgumentException.
         */
        public Builder(MediaInfo media) {
            item = new MediaQueueItem(media);
        }

        public MediaQueueItem build() {
            return item;
        }

        /** The item's custom data (HomeActivity's cast queue keeps itemId, isVideo, videoPos there). */
        public Builder setCustomData(JSONObject customData) {
            item.customData = customData;
            return this;
        }
    }
}
