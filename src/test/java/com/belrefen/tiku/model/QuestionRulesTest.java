/*
 * Checks Question's answer rules in isolation, building each question through the helper with no
 * network or views. The cases fix how isCorrect compares choice, judge, text and composite
 * answers, and how the per-option arrays follow from the answer and the user's answer.
 */
package com.belrefen.tiku.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/** The answer rules the question pages and the chapter submit rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QuestionRulesTest {

    private static Question question(int type, String answer, String userAnswer) {
        Question q = new Question();
        q.setType(type);
        q.setAnswer(answer);
        q.setUserAnswer(userAnswer);
        // Every question gets four options, so the option arrays below have length four for choice
        // types.
        q.setOptionCount(4);
        return q;
    }

    @Test
    public void choiceAnswersCompareAsLetters() {
        assertTrue(question(1, "B", "B").isCorrect());
        assertFalse(question(1, "B", "C").isCorrect());
        // Letters are compared as a set: "AC" matches "A,C", and order is ignored, as in "C,A"
        // against "A,C".
        assertTrue(question(2, "AC", "A,C").isCorrect());
        assertTrue(question(7, "A,C", "C,A").isCorrect());
        // A partial answer, a wrong extra letter or an empty answer all count as wrong.
        assertFalse(question(2, "AC", "A").isCorrect());
        assertFalse(question(2, "AC", "A,B").isCorrect());
        assertFalse(question(2, "AC", "").isCorrect());
    }

    @Test
    public void judgeTextAndCompositeAnswers() {
        // Judge answers are "1" or "0", and an empty answer is never right.
        assertTrue(question(3, "1", "1").isCorrect());
        assertFalse(question(3, "1", "0").isCorrect());
        assertFalse(question(3, "1", "").isCorrect());
        // with no answer on file, "wrong" is the right answer
        assertTrue(question(3, "null", "0").isCorrect());
        // Text answers are compared after trimming the spaces around the user's answer.
        assertTrue(question(4, "所有者权益", " 所有者权益 ").isCorrect());
        Question composite = question(5, "", "");
        composite.addSubQuestion(question(1, "A", "A"));
        composite.addSubQuestion(question(3, "1", "1"));
        // A composite is right only while every sub-question is right; adding one wrong part flips
        // it to false.
        assertTrue(composite.isCorrect());
        composite.addSubQuestion(question(1, "A", "B"));
        assertFalse(composite.isCorrect());
    }

    @Test
    public void optionMarksOfAnsweredChoice() {
        Question q = question(2, "AC", "A,B");
        // Worked case with answer AC and user answer A,B: A and B are checked and marked -1, while
        // C and D are unchecked and marked 0.
        assertArrayEquals(new boolean[]{true, true, false, false}, q.getOptionChecks());
        assertArrayEquals(new int[]{-1, -1, 0, 0}, q.getOptionStates());
        // 3 chosen and right, 2 chosen but wrong, 1 missed
        assertArrayEquals(new int[]{3, 2, 1, 0}, q.getOptionResults());
        // A judge question has two option results; index 0 is the "1" button, chosen but wrong, so
        // 2, and index 1 is the missed "0", so 1.
        assertArrayEquals(new int[]{2, 1}, question(3, "0", "1").getOptionResults());
    }
}
