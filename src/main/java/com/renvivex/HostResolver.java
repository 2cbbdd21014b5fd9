/*
 * Resolver contract: resolve a name to a single address string, and choose between synchronous and
 * background refresh.
 */
package com.renvivex;

/**
 * A host-name resolver: the first address of a host, with expired cache entries refreshed either
 * synchronously or in the background.
 */
public interface HostResolver {

    String resolve(String hostname);

    void setAsyncRefresh(boolean asyncRefresh);
}
