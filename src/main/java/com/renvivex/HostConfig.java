/*
 * Static settings read by the lookup tasks. ttlMillis is public and non-final, so it can be
 * changed at runtime, and only entries created after the change use the new value.
 */
package com.renvivex;

/**
 * Resolver settings: the SDK key given at start and how long a looked-up host stays fresh.
 */
public class HostConfig {

    /**
     * A single shared zero-length array, which no caller can modify.
     */
    public static final String EMPTY_RESULT[] = new String[0];

    /** Addresses from InetAddress carry no TTL; each cache entry is kept this long. */
    public static long ttlMillis = 60 * 1000L;

    /**
     * Stays null until load is called.
     */
    static String sdkKey;

    public static void load(String key) {
        sdkKey = key;
    }
}
