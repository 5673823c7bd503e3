// Stands in for the Google Cast framework's com.google.android.gms.cast.framework.media.ImagePicker (no cast device on this machine).
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

/**
 * Picks which of an item's images the cast UI shows for an image type. By default the first
 * image, or null when there is none.
 */
public abstract class ImagePicker {

    public WebImage onPickImage(MediaMetadata metadata, int type) {
        if (metadata == null || !metadata.hasImages()) {
            return null;
        }
        return metadata.getImages().get(0);
    }
}
