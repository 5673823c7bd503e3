/** Stand-in for Google Mobile Ads' AdSize (no ad network on this machine: loads never fill). */
package com.google.android.gms.ads;

/** A banner size asked of an ad view. */
public final class AdSize {

    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    /** Full screen width, height by screen height. */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);
    /** Width of the container, height of the ad's content. */
    public static final AdSize FLUID = new AdSize(-3, -4);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
