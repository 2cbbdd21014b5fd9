/*
 * Pairs an address array with an expiry point measured on System.nanoTime.
 */
package com.renvivex;

/**
 * The addresses of one host and the moment they stop being fresh.
 */
public class HostEntry {

    private final String addresses[];

    private final long expiresAt;

    public HostEntry(String addresses[], long ttlMillis) {
        this.addresses = addresses;
        // Converts milliseconds to nanoseconds, so the default 60000 ms puts the expiry
        // 60,000,000,000 ns after creation.
        this.expiresAt = System.nanoTime() + ttlMillis * 1000000L;
    }

    public boolean isExpired() {
        // Comparing the difference with zero, rather than comparing the two times directly, keeps
        // the test correct even if nanoTime wraps around.
        return System.nanoTime() - expiresAt >= 0;
    }

    public String[] getAddresses() {
        return addresses;
    }
}
