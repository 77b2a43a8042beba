package com.ralnenor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks made before a request is sent.
 */
public class ConnectionUtils {
    /**
     * True when there is no active network or it is not connected.
     */
    public static boolean isDeviceOffline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as offline; context must not be null.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network == null || !network.isConnected();
    }
}
