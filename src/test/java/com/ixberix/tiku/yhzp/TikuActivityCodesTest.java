/*
 * Checks under Robolectric that TikuActivity.loadContent turns each listed short code into exactly
 * the fragment class its row names. The comparison is by getClass, so a subclass of the expected
 * fragment would fail.
 */
package com.ixberix.tiku.yhzp;

import static org.junit.Assert.assertEquals;

import com.belrefen.tiku.fragment.DownloadHandoutFragment;
import com.belrefen.tiku.fragment.NotePermissionFragment;
import com.belrefen.tiku.fragment.QuestionStemFragment;
import com.belrefen.tiku.fragment.RecordFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The screens TikuActivity's codes open, as their callers mean them (those ChapterJobsTest and PaperJobsTest reach from the start aside). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TikuActivityCodesTest {

    @Test
    public void eachCodeOpensTheScreenItsCallersMean() {
        // Without a KEY the activity finishes at once; its loadContent is then asked directly.
        TikuActivity activity = Robolectric.buildActivity(TikuActivity.class).create().get();
        // Each row pairs a code, boxed as an Integer, with the exact fragment class expected for
        // it, so a new screen is covered by adding a row.
        Object[][] codes = {
                {7, RecordFragment.class}, // an order's records
                {106, DownloadHandoutFragment.class},
                {202, NotePermissionFragment.class}, // the note editor's permission button
                {162, QuestionStemFragment.class}, // a composite question's stem
        };
        for (Object[] code : codes) {
            // The boxed Integer is unboxed and then narrowed to short, the type loadContent takes.
            // The message names the code, so a failure shows which row broke.
            assertEquals("code " + code[0], code[1],
                    activity.loadContent((short) (int) (Integer) code[0]).getClass());
        }
    }
}
