/*
 * Checks two static helpers of CommonUtils under Robolectric: the hex digest of a string and the
 * phone-number pattern match, each against fixed inputs.
 */
package com.belrefen.common.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The digest behind cached file names and the phone check of the account forms. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonUtilsTest {

    @Test
    public void hexDigestIsLowerCaseMd5() {
        // The expected string is the MD5 of "abc" in lower-case hex, so an upper-case or unpadded
        // encoding would fail here.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonUtils.toHexDigest("abc"));
    }

    @Test
    public void phonePatternTakesElevenDigitsStartingWithOne() {
        assertTrue(CommonUtils.matchesPattern("13800138000"));
        // Each rejected input breaks one rule: only ten digits, a leading 2, a trailing letter,
        // and the empty string.
        assertFalse(CommonUtils.matchesPattern("1380013800"));
        assertFalse(CommonUtils.matchesPattern("23800138000"));
        assertFalse(CommonUtils.matchesPattern("1380013800a"));
        assertFalse(CommonUtils.matchesPattern(""));
    }
}
