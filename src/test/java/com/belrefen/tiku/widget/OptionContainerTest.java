/*
 * Checks the answer string that OptionContainer builds from taps, on a container made over a
 * freshly set-up activity. tap clicks child buttons by index and returns getOption, so the string
 * reflects every tap made so far on that container.
 */
package com.belrefen.tiku.widget;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The answer an option container makes of the buttons tapped, as the question page stores it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OptionContainerTest {

    private OptionContainer container(boolean single) {
        OptionContainer c = new OptionContainer(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        c.setSingleSelection(single);
        return c;
    }

    private static String tap(OptionContainer c, int... buttons) {
        for (int b : buttons) {
            c.getChildAt(b).performClick();
        }
        return c.getOption();
    }

    @Test
    public void singleChoiceKeepsTheLastTapMultipleChoiceJoinsWithCommas() {
        OptionContainer single = container(true);
        single.addOptions(4);
        // In single selection, tapping A and then C leaves only C.
        assertEquals("C", tap(single, 0, 2));

        OptionContainer multi = container(false);
        multi.addOptions(6);
        // Letters come out in option order, not tap order: taps on E, A and C give "A,C,E", and
        // tapping A again clears it, leaving "C,E".
        assertEquals("A,C,E", tap(multi, 4, 0, 2));
        assertEquals("C,E", tap(multi, 0));
    }

    @Test
    public void judgeOptionsAnswerOneForTrueAndZeroForFalse() {
        OptionContainer judge = container(true);
        judge.addJudgeOptions();
        // The first judge button answers "1" and the second "0"; in single mode the second tap
        // replaces the first.
        assertEquals("1", tap(judge, 0));
        assertEquals("0", tap(judge, 1));
    }
}
