/*
 * Decides whether a string can be used as a host. IP literals are accepted first; anything else
 * must pass a length check and then have every dot-separated label match a precompiled pattern.
 */
package com.renvivex;

import java.util.regex.Pattern;

/**
 * Syntax checks on what callers pass as a host name.
 */
public class HostValidator {

    /**
     * Each octet alternative allows 0 to 255 without leading zeros, so an octet of 256 fails, and
     * so does one written as 01.
     */
    private static final Pattern IPV4 = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    /**
     * Matches any run of hex digits, colons and dots that contains at least one colon. LABEL never
     * allows a colon, so this separates IPv6-style input from names.
     */
    private static final Pattern IPV6 = Pattern.compile("[0-9a-fA-F:.]*:[0-9a-fA-F:.]*");

    /**
     * A label is 1 to 63 characters long, starts and ends with a letter or digit, and has hyphens
     * only in between.
     */
    private static final Pattern LABEL = Pattern.compile("[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?");

    /**
     * An IP literal, or a host name of at most 253 characters whose dot-separated labels are
     * letters, digits and inner hyphens (a trailing dot is allowed).
     */
    public static boolean isValid(String hostname) {
        // The 253-character limit is checked on the whole input, including any trailing dot.
        if (hostname == null || hostname.length() == 0 || hostname.length() > 253)
            return false;
        if (isIpAddress(hostname))
            return true;
        // Only one trailing dot is stripped, so "a.." becomes "a.", whose empty last label then
        // fails.
        String name = hostname.endsWith(".") ? hostname.substring(0, hostname.length() - 1) : hostname;
        // The limit of -1 keeps empty strings, so a leading dot or two dots in a row produce an
        // empty label that LABEL rejects.
        String labels[] = name.split("\\.", -1);
        for (int i = 0; i < labels.length; i++) {
            if (!LABEL.matcher(labels[i]).matches())
                return false;
        }
        return true;
    }

    public static boolean isIpAddress(String hostname) {
        return IPV4.matcher(hostname).matches() || IPV6.matcher(hostname).matches();
    }
}
