/*
 * Resolves hostnames to address strings through a shared HostCache and a fixed pool of three
 * threads running LookupTask. getInstance creates the singleton once under a class lock, after
 * initializing DnsInitializer, LookupTask and HostConfig. lookupHosts returns early for invalid
 * names, literal IPs and filtered hosts, then serves cached entries. Expired entries are refreshed
 * in the background when asyncRefresh is set, otherwise by blocking on a pool lookup.
 */
package com.renvivex;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DnsResolverImpl implements HostResolver {

    private static HostFilter hostFilter;

    private static ExecutorService executor;

    private static HostCache hostCache;

    /**
     * Instance state, but with a single instance it applies to every caller.
     */
    private boolean asyncRefresh = false;

    static DnsResolverImpl instance = null;

    static {
        hostFilter = null;
        executor = Executors.newFixedThreadPool(3);
        hostCache = HostCache.create();
    }

    private DnsResolverImpl() {
    }

    public static HostResolver getInstance(Context ctx, String sdkKey) {
        if (instance == null) {
            synchronized (DnsResolverImpl.class) {
                if (instance == null) {
                    // Without a network, an InitTask also starts on its own thread; the
                    // synchronous initialization below still runs either way.
                    if (!NetworkUtil.isNetworkAvailable())
                        new Thread(new InitTask(ctx)).start();
                    DnsInitializer.init(ctx);
                    LookupTask.init(ctx);
                    HostConfig.load(sdkKey);
                    instance = new DnsResolverImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Queues lookups for hosts the cache does not report as fresh and returns without waiting.
     * Each element is cast to String, so a non-String element throws ClassCastException.
     */
    public void prefetch(ArrayList hostnames) {
        for (int i = 0; i < hostnames.size(); i++) {
            String hostname = (String) hostnames.get(i);
            if (!hostCache.isFresh(hostname)) {
                executor.submit(new LookupTask(hostname));
            }
        }
    }

    @Override
    public String resolve(String hostname) {
        String addrs[] = lookupHosts(hostname);
        // Returns the first address, or null when the lookup yields none.
        return addrs.length > 0 ? addrs[0] : null;
    }

    @Override
    public void setAsyncRefresh(boolean asyncRefresh) {
        this.asyncRefresh = asyncRefresh;
    }

    public String[] lookupHosts(String hostname) {
        // Invalid names give the shared empty result; a literal IP address is returned as its own
        // one-element answer with no lookup.
        if (!HostValidator.isValid(hostname))
            return HostConfig.EMPTY_RESULT;
        if (HostValidator.isIpAddress(hostname))
            return (new String[]{
                    hostname
            });
        if (hostFilter != null && hostFilter.isFiltered(hostname))
            return HostConfig.EMPTY_RESULT;
        HostEntry cacheEntry = hostCache.get(hostname);
        String addrs[] = null;
        // Async mode serves the stale addresses immediately and queues a refresh unless the cache
        // already reports the host as fresh.
        if (cacheEntry != null && cacheEntry.isExpired() && asyncRefresh) {
            if (!hostCache.isFresh(hostname)) {
                DnsLogger.log((new StringBuilder()).append("refresh host async: ").append(hostname).toString());
                executor.submit(new LookupTask(hostname));
            }
            addrs = cacheEntry.getAddresses();
        } else if (cacheEntry == null || cacheEntry.isExpired()) {
            DnsLogger.log((new StringBuilder()).append("refresh host sync: ").append(hostname).toString());
            Future future = executor.submit(new LookupTask(hostname));
            try {
                addrs = (String[]) future.get();
            } catch (Exception e) {
                DnsLogger.log(e);
                addrs = HostConfig.EMPTY_RESULT;
            }
        } else {
            // An unexpired entry is returned directly with no lookup.
            addrs = cacheEntry.getAddresses();
        }
        return addrs;
    }
}
