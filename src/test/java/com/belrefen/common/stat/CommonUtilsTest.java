/*
 * Pins three CommonUtils helpers: toHexDigest gives lowercase hex MD5, matchesPattern accepts only
 * eleven digits led by 1, and buildQuery makes a query string led by '?' with percent-encoded
 * values in the map's order.
 */
package com.belrefen.common.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

/** The digest behind cached file names, the phone check of the account forms and the question page's query. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonUtilsTest {

    @Test
    public void hexDigestIsLowerCaseMd5() {
        // This is the MD5 of "abc", so the digest must be 32 lowercase hex characters with no
        // separators.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonUtils.toHexDigest("abc"));
    }

    @Test
    public void phonePatternTakesElevenDigitsStartingWithOne() {
        assertTrue(CommonUtils.matchesPattern("13800138000"));
        // Ten digits, a leading 2, a trailing letter and the empty string are each refused.
        assertFalse(CommonUtils.matchesPattern("1380013800"));
        assertFalse(CommonUtils.matchesPattern("23800138000"));
        assertFalse(CommonUtils.matchesPattern("1380013800a"));
        assertFalse(CommonUtils.matchesPattern(""));
    }

    @Test
    public void queryValuesAreEncoded() {
        // LinkedHashMap fixes the key order the expected string relies on; &, = and space become
        // %26, %3D and %20 (not +), and the CJK character becomes its UTF-8 bytes.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("type", "title");
        params.put("q", "a&b=c 题");
        assertEquals("?type=title&q=a%26b%3Dc%20%E9%A2%98", CommonUtils.buildQuery(params));
    }
}
