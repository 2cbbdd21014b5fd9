/*
 * Answers whether a network exists in two ways. isNetworkAvailable scans the network interfaces
 * and needs no Context, while isConnected asks the ConnectivityManager about the active network.
 */
package com.renvivex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Network state: before any Context is known, some interface other than loopback is up; with a
 * Context, the ConnectivityManager's active network is connected.
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // A null enumeration is treated as having no interfaces, which means no network.
            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface nif = interfaces.nextElement();
                // An interface counts only if it is up, is not loopback, and has at least one
                // address assigned.
                if (nif.isUp() && !nif.isLoopback() && nif.getInetAddresses().hasMoreElements())
                    return true;
            }
        } catch (Exception e) {
            // Any failure during the scan is logged and reported as no network.
            DnsLogger.log(e);
        }
        return false;
    }

    public static boolean isConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // When there is no active network this is null, which counts as not connected.
        return info != null && info.isConnected();
    }
}
