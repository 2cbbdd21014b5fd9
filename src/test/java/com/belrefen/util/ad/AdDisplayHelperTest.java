/*
 * Checks AdDisplayHelper's per-ad display counts, kept through the application context. Each ad id
 * may show twice, and setDisplayCount acts on the ad id that was last asked about.
 */
package com.belrefen.util.ad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** How often the home page's float ad may show. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdDisplayHelperTest {

    @Test
    public void eachAdShowsTwiceAndSetDisplayCountResetsTheLastOneAsked() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(AdDisplayHelper.shouldDisplay(context, 7));
        assertTrue(AdDisplayHelper.shouldDisplay(context, 7));
        // The third request for ad 7 is refused, while ad 8 keeps a count of its own.
        assertFalse(AdDisplayHelper.shouldDisplay(context, 7));
        assertTrue(AdDisplayHelper.shouldDisplay(context, 8));

        // The count is reset for ad 8, the last one asked about, so it shows again while ad 7
        // stays refused.
        AdDisplayHelper.setDisplayCount(context, 0);
        assertTrue(AdDisplayHelper.shouldDisplay(context, 8));
        assertFalse(AdDisplayHelper.shouldDisplay(context, 7));
    }
}
