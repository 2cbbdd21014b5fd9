/*
 * A one-method predicate over host names.
 */
package com.renvivex;

/**
 * Decides which hosts the resolver must not look up; a filtered host gets an empty result.
 */
public interface HostFilter {

    boolean isFiltered(String hostname);
}
