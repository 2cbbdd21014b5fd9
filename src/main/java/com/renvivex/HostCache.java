/*
 * Process-wide map from host name to HostEntry. It is backed by a ConcurrentHashMap, so single
 * gets and puts from different threads need no extra locking.
 */
package com.renvivex;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Host name to addresses. There is one cache per process: the resolver reads it and the lookup
 * tasks fill it.
 */
public class HostCache {

    private static final HostCache INSTANCE = new HostCache();

    private final ConcurrentHashMap<String, HostEntry> entries = new ConcurrentHashMap<String, HostEntry>();

    private HostCache() {
    }

    /**
     * Despite its name, this always returns the one shared instance and never creates a new one.
     */
    public static HostCache create() {
        return INSTANCE;
    }

    public HostEntry get(String hostname) {
        return entries.get(hostname);
    }

    public void put(String hostname, HostEntry entry) {
        entries.put(hostname, entry);
    }

    /**
     * True when the host has an entry that has not yet expired.
     */
    public boolean isFresh(String hostname) {
        // Expired entries are never removed here: they count as not fresh, but get still returns
        // them.
        HostEntry entry = entries.get(hostname);
        return entry != null && !entry.isExpired();
    }

    public void clear() {
        entries.clear();
    }
}
