/*
 * Gathers facts about the device for outgoing requests. The Android id, the web view's user agent
 * and the Wi-Fi hardware address come through one shared instance. Build fields and URL query
 * parameters come from static methods that need no instance. The instance is kept per application
 * context, and only getInstance creates it.
 */
package com.ixtania.myplay.activity.data.preferences;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.webkit.WebSettings;

import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * Facts about the device, sent with requests.
 */
public class DeviceInfo {

    /**
     * Shared across threads; it is only read and written inside the synchronized getInstance.
     */
    private static DeviceInfo instance;

    private final Context context;

    private DeviceInfo(Context context) {
        // Keeps the application context rather than the caller's, so an activity passed in is not
        // held alive by the shared instance.
        this.context = context.getApplicationContext();
    }

    /**
     * One instance per application; a new application (as each Robolectric test has) gets a new
     * one, so settings are read from that application's preferences.
     */
    public static synchronized DeviceInfo getInstance(Context context) {
        // Compares by reference, so an instance made for another application context is replaced
        // and never reused.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    /**
     * The device's Android id.
     */
    public String getHardwareId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Query parameters naming the device, starting with "&", for appending to a URL.
     */
    public static String getDeviceParams(Context context) {
        // Example: manufacturer "Maker" and model "Model 5" give "&device=Maker%20Model%205",
        // because Uri.encode turns spaces into %20.
        return "&device=" + Uri.encode(Build.MANUFACTURER + " " + Build.MODEL)
                + "&os_version=" + Uri.encode(Build.VERSION.RELEASE);
    }

    /**
     * The value trimmed; null stays null.
     */
    public static String sanitize(String value) {
        return value == null ? null : value.trim();
    }

    public static String getBuildProduct() {
        return Build.PRODUCT;
    }

    public static String getBuildDevice() {
        return Build.DEVICE;
    }

    public static String getBuildModel() {
        return Build.MODEL;
    }

    public static String getBuildManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * The default user agent of the device's web view. The handler is not needed to read it.
     */
    public String getUserAgent(Context context, Handler handler) {
        return WebSettings.getDefaultUserAgent(context);
    }

    /**
     * The hardware address of the Wi-Fi interface as "aa:bb:cc:dd:ee:ff", or "" when the
     * device does not tell it.
     */
    public String getMacAddress(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            // A missing interface and a null address both end in the empty string below.
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : address) {
                if (builder.length() > 0) {
                    builder.append(':');
                }
                // "%02x" on a byte prints its unsigned value in two digits, so -1 becomes "ff" and
                // 10 becomes "0a".
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (SocketException e) {
            return "";
        }
    }
}
