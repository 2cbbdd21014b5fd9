/*
 * Static debug log that writes to the Android log under one tag, but only while enabled is true.
 */
package com.renvivex;

import android.util.Log;

/**
 * The resolver's log; quiet unless DnsInitializer found a debuggable app.
 */
public class DnsLogger {

    private static final String TAG = "DnsResolver";

    /**
     * Starts false and is package-private, so only classes in this package can switch it.
     */
    static boolean enabled = false;

    public static void log(String msg) {
        if (enabled)
            Log.d(TAG, msg);
    }

    public static void log(Exception e) {
        // Exceptions are logged at warning level together with their stack trace.
        if (enabled)
            Log.w(TAG, e.toString(), e);
    }
}
