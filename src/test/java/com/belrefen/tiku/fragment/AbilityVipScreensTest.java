/*
 * Checks Paper.fromJson's purchased flag on single-field JSON objects: only the strings 3 and 4 in
 * orderstatus set it.
 */
package com.belrefen.tiku.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrefen.tiku.model.Paper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The paid papers stay closed until bought (the ability and VIP screens themselves: PaperJobsTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AbilityVipScreensTest {

    @Test
    public void aPaperIsPurchasedOnlyForOrderStatus3Or4() throws Exception {
        for (String status : new String[] { "3", "4" }) {
            assertTrue(Paper.fromJson(new JSONObject().put("orderstatus", status)).purchased);
        }
        // Empty, neighbouring values and 34, which contains both digits, all stay unbought, so the
        // whole string must match.
        for (String status : new String[] { "", "0", "1", "2", "5", "34" }) {
            assertFalse(status, Paper.fromJson(new JSONObject().put("orderstatus", status)).purchased);
        }
        // With no orderstatus key at all, the flag stays false.
        assertFalse(Paper.fromJson(new JSONObject().put("paper_id", 701)).purchased);
    }
}
