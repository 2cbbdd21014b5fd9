/*
 * A Callable that resolves one host with InetAddress.getAllByName, turns the results into address
 * strings, and caches them in HostCache under the current HostConfig.ttlMillis before returning
 * them. init must run before any call, because call reads the static context that init sets.
 */
package com.renvivex;

import android.content.Context;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;

/**
 * Looks one host up through InetAddress and stores its addresses in the shared cache. Without a
 * connected network it fails at once instead of waiting for the system resolver to time out.
 */
public class LookupTask implements Callable<String[]> {

    /**
     * Static and shared by every task. It holds the application context, not the one passed in, so
     * no Activity is kept alive by it.
     */
    private static Context context;

    private final String hostname;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public LookupTask(String hostname) {
        this.hostname = hostname;
    }

    @Override
    public String[] call() throws Exception {
        // Without a connection the lookup throws UnknownHostException and leaves the cache
        // untouched.
        if (!NetworkUtil.isConnected(context))
            throw new UnknownHostException((new StringBuilder()).append("no network for ").append(hostname).toString());
        // Throws UnknownHostException for names that do not resolve, in which case nothing is
        // cached.
        InetAddress found[] = InetAddress.getAllByName(hostname);
        String addrs[] = new String[found.length];
        for (int i = 0; i < found.length; i++) {
            addrs[i] = found[i].getHostAddress();
        }
        // Replaces any earlier entry for this host, so a refresh also resets its expiry.
        HostCache.create().put(hostname, new HostEntry(addrs, HostConfig.ttlMillis));
        return addrs;
    }
}
