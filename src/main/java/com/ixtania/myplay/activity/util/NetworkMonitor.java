/*
 * Tracks whether any network is connected. On API 21 and up the constructor registers a
 * ConnectivityManager callback, whose handlers keep a set of available networks and the connected
 * flag. Below API 21, isConnected asks for the active network info on each call. release
 * unregisters the callback and drops the context, so it must be the last call on the instance.
 */
package com.ixtania.myplay.activity.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class NetworkMonitor {
    private Context context;
    /**
     * connected starts false, so on API 21 and up isConnected reports false until the first
     * onAvailable arrives.
     */
    private boolean connected;
    private ConnectivityManager.NetworkCallback networkCallback = null;
    private final Set<Network> availableNetworks = new HashSet<>();

    public NetworkMonitor(final Context context) {
        this.context = context;
        registerCallback();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void registerCallback() {
        if (Build.VERSION.SDK_INT >= 21) {
            // The callback object is created once, and the same instance is later passed to
            // unregisterNetworkCallback, which needs the instance that was registered.
            if (networkCallback == null) {
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        // connected is true while any matching network is available.
                        synchronized (availableNetworks) {
                            availableNetworks.add(network);
                            connected = true;
                        }
                        Log.d("NetworkMonitor", "Network Callback: onAvailable");
                    }

                    @Override
                    public void onLost(Network network) {
                        // Removing the lost network keeps connected true while others remain: with
                        // Wi-Fi and mobile data both available, losing Wi-Fi leaves it true.
                        synchronized (availableNetworks) {
                            availableNetworks.remove(network);
                            connected = !availableNetworks.isEmpty();
                        }
                        Log.d("NetworkMonitor", "Network Callback: onLost");
                    }

                    @Override
                    public void onUnavailable() {
                        connected = false;
                        Log.d("NetworkMonitor", "Network Callback: onUnavailable");
                    }
                };
            }

            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A request built with no added settings is passed, so the callback hears about
            // networks matching the builder's defaults.
            NetworkRequest.Builder builder = new NetworkRequest.Builder();

            if (connectivityManager != null) {
                connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void unregisterCallback() {
        if (Build.VERSION.SDK_INT >= 21) {
            if (networkCallback != null) {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                if (connectivityManager != null) {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                }
            }
        }
    }

    final boolean isConnected() {
        if (Build.VERSION.SDK_INT >= 21) {
            return connected;
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                return info != null && info.isConnectedOrConnecting();
            }
        }

        // Also returned below API 21 when no ConnectivityManager is available.
        return true;
    }

    public void release() {
        unregisterCallback();
        context = null;
    }
}
