/*
 * Checks the ExamState singleton, read through getInstance after each call. backupInstance sets
 * the current instance aside and makes a new blank one current, restoreInstance brings the old one
 * back, and reset replaces whatever is current. The first reset keeps statics left by earlier
 * tests out of this one.
 */
package com.belrefen.tiku.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.belrefen.tiku.model.Question;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** How similar-question practice sets the running exam aside and brings it back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExamStateTest {

    @Test
    public void backupGivesAFreshStateAndRestoreBringsTheOldBack() {
        ExamState.getInstance().reset();
        ExamState exam = ExamState.getInstance();
        exam.questions = new ArrayList<Question>();
        // Index 4 marks the saved instance, so the restore can be checked by value as well as by
        // identity.
        exam.index = 4;

        exam.backupInstance();
        ExamState similar = ExamState.getInstance();
        assertNotSame(exam, similar);
        assertNull(similar.questions);
        // A fresh instance starts with no questions and state -1.
        assertEquals(-1, similar.state);

        similar.restoreInstance();
        assertSame(exam, ExamState.getInstance());
        assertEquals(4, ExamState.getInstance().index);

        ExamState.getInstance().reset();
        assertNotSame(exam, ExamState.getInstance());
    }
}
