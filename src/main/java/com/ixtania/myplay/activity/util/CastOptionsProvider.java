/*
 * Supplies the Cast framework's configuration: a receiver application id read from a string
 * resource, and media options that name ExpandedControlsActivity as the expanded controller and
 * use MediaImagePicker to choose artwork. No extra session providers are added.
 */
package com.ixtania.myplay.activity.util;

import android.content.Context;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.google.android.gms.common.images.WebImage;
import com.ixtania.myplay.activity.ui.ExpandedControlsActivity;
import com.vvproduction.jiosaavn.R;

import java.util.List;

//Provider for lauching expanded activity from cast notification
public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        // Notification options are given as null, so only the image picker and the
        // expanded-controller class are configured here.
        CastMediaOptions options = new CastMediaOptions.Builder()
                .setImagePicker(new MediaImagePicker())
                .setNotificationOptions((NotificationOptions) null)
                .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                .build();

        return new CastOptions.Builder()
                .setReceiverApplicationId(context.getString(R.string.crome_cast_app_id))
                .setCastMediaOptions(options)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Returning null adds no session providers beyond the default Cast one.
        return null;
    }

    /*
     * Picks the images from the metadata to be displayed on the Notification
     */
    private static class MediaImagePicker extends ImagePicker {
        @Override
        public WebImage onPickImage(MediaMetadata metadata, int type) {

            WebImage image = null;

            // Without metadata, or with metadata that has no images, the picker returns null.
            if (metadata != null && metadata.hasImages()) {
                List<WebImage> images = metadata.getImages();

                if (images.size() == 1) {
                    image = images.get(0);
                } else {
                    // With two or more images, type 0 takes the first and any other type takes the
                    // second. For example, type 0 gives images[0] and type 2 gives images[1]. A
                    // single image is used for every type.
                    if (type == 0) {
                        image = images.get(0);
                    } else {
                        image = images.get(1);
                    }
                }
            }

            return image;
        }
    }
}
