/*
 * Polls connectivity once a second on whatever thread runs it. Once the network is connected, it
 * logs that and clears the shared HostCache.
 */
package com.renvivex;

import android.content.Context;

/**
 * Started when the resolver comes up offline: waits until the network is connected, then drops
 * whatever the cache holds so the first lookups on that network are fresh ones.
 */
public class InitTask implements Runnable {

    private final Context ctx;

    public InitTask(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public void run() {
        try {
            // ctx must be non-null, because isConnected calls getSystemService on it.
            while (!NetworkUtil.isConnected(ctx)) {
                Thread.sleep(1000);
            }
        } catch (InterruptedException e) {
            // An interruption ends the task before the cache is cleared, so the cached entries
            // stay in place.
            return;
        }
        DnsLogger.log("network connected");
        HostCache.create().clear();
    }
}
