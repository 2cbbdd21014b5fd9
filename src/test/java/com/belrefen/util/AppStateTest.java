/*
 * Checks AppState's per-slot timing on its singleton by calling recordTime and isIntervalElapsed
 * on slot 3 in a fixed order.
 */
package com.belrefen.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The 15-minute interval slots the home page's reload rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppStateTest {

    @Test
    public void slotReportsElapsedOnceAfterAResetAndNotRightAfterARecord() {
        AppState state = AppState.getInstance();
        // A false record makes the next check on slot 3 report elapsed exactly once.
        state.recordTime(3, false);
        assertTrue(state.isIntervalElapsed(3));
        // A true answer restarts the slot's clock.
        assertFalse(state.isIntervalElapsed(3));

        state.recordTime(3, false);
        // A true record after a false one leaves the slot not elapsed.
        state.recordTime(3, true);
        assertFalse(state.isIntervalElapsed(3));
    }
}
