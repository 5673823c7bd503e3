// Stands in for Google Play services' com.google.android.gms.common.images.WebImage (the cast framework's image type).
package com.google.android.gms.common.images;

import android.net.Uri;

/**
 * An image on the web, by its url.
 */
public class WebImage {

    private final Uri url;

    /**
     * Takes a null url, which the Play services class rejects with IllegalArgumentException.
     */
    public WebImage(Uri url) {
        this.url = url;
    }
}
