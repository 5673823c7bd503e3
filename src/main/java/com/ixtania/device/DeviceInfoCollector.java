/*
 * Reads device facts from the platform on demand: the Android ID, build fields, locale, screen
 * density and screen size. It also fetches an advertising ID, which reaches the caller through a
 * callback. The getters keep no state and query the system on every call; only the advertising ID
 * is kept, in advertisingId, once requestAdvertisingId finds it. That request runs on a new thread
 * when the Play services ad ID class loads, reads secure settings directly for one manufacturer,
 * and throws otherwise. The callback is held weakly, so the collector does not keep its owner
 * alive.
 */
package com.ixtania.device;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * DeviceInfoCollector collects device information
 */
final class DeviceInfoCollector {

    /**
     * Told the advertising ID once it is found; it may run on a background thread.
     */
    interface AdvertisingIdCallback {
        void onAdvertisingId(String adId);
    }

    private Context context;
    private String advertisingId;
    private WeakReference<AdvertisingIdCallback> callback;

    DeviceInfoCollector(Context context, AdvertisingIdCallback callback) {
        this.context = context;
        this.advertisingId = null;
        this.callback = new WeakReference<>(callback);
    }

    final String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    final String getManufacturer() {
        return Build.MANUFACTURER;
    }

    final String getModel() {
        return Build.MODEL;
    }

    final String getBrand() {
        return Build.BRAND;
    }

    final String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    final String getLocale() {
        return Locale.getDefault().toString();
    }

    final String getDensityName() {
        String densityName;
        // Only exact bucket values match; a density between buckets, such as 400, falls to
        // "other".
        switch (context.getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                densityName = "ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                densityName = "mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                densityName = "hdpi";
                break;
            case DisplayMetrics.DENSITY_TV:
                densityName = "tvdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                densityName = "xhdpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                densityName = "xxhdpi";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                densityName = "xxxhdpi";
                break;
            default:
                densityName = "other";
                break;
        }
        return densityName;
    }

    /**
     * Width and height are read separately. For example, 1080 wide by 1920 tall gives "1080x1920",
     * and no display gives "0x0".
     */
    final String getScreenSize() {
        StringBuilder builder = new StringBuilder();
        builder.append(getScreenWidth())
                .append("x")
                .append(getScreenHeight());
        return builder.toString();
    }

    final void requestAdvertisingId() throws Exception {
        // When the class is present, the lookup runs on a new thread. This method returns before
        // the ID is known, and the callback fires from that thread.
        if(isPlayServicesAvailable()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadAdvertisingId(context);
                }
            }).start();
        }
        else if(Build.MANUFACTURER.equals("Amazon")) {
            ContentResolver contentResolver = context.getContentResolver();
            // The read defaults to 2 when the setting is missing, so only an explicit 0 reads the
            // ID and notifies; any other value leaves advertisingId null with no callback.
            int limitTracking = Settings.Secure.getInt(contentResolver, "limit_ad_tracking", 2);
            if(limitTracking == 0) {
                advertisingId = Settings.Secure.getString(contentResolver, "advertising_id");
                notifyCallback();
            }
        }
        else {
            // With no source for an ID, the caller gets this exception and no callback follows.
            throw new ClassNotFoundException("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        }
    }

    /**
     * Each listed failure is printed and swallowed. The finally block stores the ID and notifies
     * only when an Info object came back, so a null result or a caught exception ends without a
     * callback.
     */
    private void loadAdvertisingId(Context ctx){
        AdvertisingIdClient.Info adInfo = null;
        try{
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
            if(adInfo == null) return;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            if (adInfo != null) {
                advertisingId = adInfo.getId();
                notifyCallback();
            }
        }
    }

    private int getScreenHeight() {
        int height = 0;
        Display display = ((WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Zero is returned when the window manager has no default display.
        if (display != null) {
            Point size = new Point();
            display.getSize(size);
            height = size.y;
        }

        return height;
    }

    private int getScreenWidth() {
        int width = 0;
        Display display = ((WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        }

        return width;
    }

    private boolean isPlayServicesAvailable() {
        boolean hasClass;
        try {
            // Loading the class by name tests at run time whether the Play services ad ID client
            // is present; any exception counts as absent.
            Class cls = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            System.out.println("Class " + cls + " found successfully!");
            hasClass = true;
        }
        catch (Exception e) {
            hasClass = false;
        }
        return hasClass;
    }

    private void notifyCallback() {
        // Skips silently when no callback was given or it has been garbage collected.
        if (null != callback && null != callback.get()) {
            callback.get().onAdvertisingId(advertisingId);
        }
    }
}
