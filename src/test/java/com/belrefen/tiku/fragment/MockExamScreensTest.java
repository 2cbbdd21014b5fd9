/*
 * Robolectric tests of the mock exam list, the question page's save on leaving, and the report
 * screen. Papers and hand-ins are produced by starting RequestManager tasks, joining their threads
 * and then idling the main looper, so ExamState holds their results before a screen opens. Screens
 * are then hosted with TikuHost.show, and the tests poll with await until a loaded adapter, an
 * enabled button or event 5 shows the screen has reacted.
 */
package com.belrefen.tiku.fragment;

import static com.belrefen.tiku.fragment.TikuHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belrefen.common.framework.ConfirmDialog;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.request.RequestManager;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

/** The mock exam list with its paper cells, the answer sheet's hand-in and the exam report, each with its own host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MockExamScreensTest {

    /**
     * A JUnit class rule: one backend for all the tests of this class.
     */
    @ClassRule
    public static final Backend BACKEND = new Backend();

    @Before
    public void login() throws Exception {
        // Logs in before each test, so every list and hand-in runs as a logged-in user.
        TikuHost.login();
    }

    /** Opens the mock list and waits for the papers of the segment shown. */
    private static GridView list(final TikuHost host) throws Exception {
        // The grid's adapter stays null until the papers load, so a non-null adapter marks the end
        // of loading.
        final GridView grid = (GridView) host.findViewById(R.id.gen_empty_data_container);
        await("the papers", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null;
            }
        });
        return grid;
    }

    /** Clicks a button of a paper's cell and waits until the screen hands the host its next page (event 5). */
    private static void click(final TikuHost host, GridView grid, int position, int button) throws Exception {
        // Asks the adapter for a new cell, with no view to reuse, so buttons can be checked
        // without the grid being laid out.
        View cell = grid.getAdapter().getView(position, null, grid);
        // Checking visibility first matters because performClick also fires on a hidden view,
        // which would let a wrong cell state pass.
        assertEquals(View.VISIBLE, cell.findViewById(button).getVisibility());
        cell.findViewById(button).performClick();
        await("event 5", new Callable<Boolean>() {
            public Boolean call() {
                return host.events.contains((short) 5);
            }
        });
    }

    /** A mock paper made and answered as the question pages leave it: 3 of its 4 questions right. */
    private static void answeredPaper(int index) throws Exception {
        // join waits at most 10 s for the task's thread; the idle then runs whatever the task
        // posted to the main looper before ExamState is read.
        new RequestManager().startQuestionTask(index, 811, null).join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        // The answers are handed out in order, one for each plain question and one for each
        // sub-question of a type-5 question. If there are more than five parts, answers[i++]
        // throws ArrayIndexOutOfBoundsException.
        String[] answers = {"A,B,D", "0", "所有者权益", "A", "1"};
        int i = 0;
        for (Question q : ExamState.getInstance().questions) {
            for (Question part : q.getType() == 5 ? q.getSubQuestions() : Arrays.asList(q)) {
                part.setUserAnswer(answers[i++]);
            }
        }
    }

    @Test
    public void theMockListStartsAPaperAndContinuesAnUnfinishedOne() throws Exception {
        TikuHost host = TikuHost.show(new MockListFragment());
        GridView grid = list(host);
        assertEquals(2, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("2026年会计基础真题", ((TextView) cell.findViewById(R.id.tk_mock_title)).getText().toString());
        assertEquals("开始考试", ((TextView) cell.findViewById(R.id.tv_mocklist_item_status_btn)).getText().toString());

        // Starting a paper loads its questions into ExamState and sets the state, index and
        // pendingAction values asserted below.
        click(host, grid, 0, R.id.tv_mocklist_item_status_btn);
        assertEquals(103, ExamState.pendingAction);
        assertEquals(5, ExamState.getInstance().questions.size());
        assertEquals(132, ExamState.getInstance().state);
        assertEquals(3, ExamState.getInstance().index);
        int pdid = ExamState.getInstance().pdid;

        // leaving it saved (submit type 2) with one answer, the reopened list offers to continue it with that answer
        ExamState.getInstance().questions.get(0).setUserAnswer("A");
        // Cleared after the save so the answer check proves that continuing loaded the saved
        // answer from the backend. A new host gives a freshly loaded list.
        new RequestManager().startReportTask("2", 10, null).join(10000);
        ExamState.getInstance().questions = null;
        host = TikuHost.show(new MockListFragment());
        grid = list(host);
        cell = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.tv_mocklist_item_text_unfinished).getVisibility());
        assertEquals("继续考试", ((TextView) cell.findViewById(R.id.tv_mocklist_item_status_btn)).getText().toString());
        click(host, grid, 0, R.id.tv_mocklist_item_status_btn);
        assertEquals(pdid, ExamState.getInstance().pdid);
        assertEquals("A", ExamState.getInstance().questions.get(0).getUserAnswer());
    }

    @Test
    public void leavingAnAnsweredPaperSavesItWithTheSaveButton() throws Exception {
        answeredPaper(4);
        // A dirty paper makes leaving the page ask whether to save it.
        ExamState.getInstance().dirty = true;
        final TikuHost host = TikuHost.show(new DoQuestionFragment());
        DoQuestionFragment page = (DoQuestionFragment) host.getSupportFragmentManager().getFragments().get(0);
        // interceptBack returns false here. The idle lets pending main-looper work run before the
        // dialog is looked up by its tag.
        assertFalse(page.interceptBack());
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmDialog dialog = (ConfirmDialog) page.getChildFragmentManager().findFragmentByTag("ConfirmDialog");
        TextView save = (TextView) dialog.getView().findViewById(R.id.dialog_confirm);
        assertEquals("保存", save.getText().toString());
        save.performClick();
        await("the saved paper", new Callable<Boolean>() {
            public Boolean call() {
                return host.isFinishing();
            }
        });
        // The saved paper finishes the host and clears dirty.
        assertFalse(ExamState.getInstance().dirty);
    }

    /** The report's score and share are in PaperJobsTest; its wrong-answer analysis shows only the wrong ones. */
    @Test
    public void theReportsWrongAnalysisShowsOnlyTheWrongAnswers() throws Exception {
        // The report task's 95 shows as the answer time: 95 s is 1 min 35 s, which is "00:01:35".
        answeredPaper(4);
        new RequestManager().startReportTask("1", 95, null).join(10000);
        final TikuHost host = TikuHost.show(new ReportFragment());
        final View wrongButton = host.findViewById(R.id.tk_report_analysis_wrong);
        await("the report", new Callable<Boolean>() {
            public Boolean call() {
                return wrongButton.isEnabled() && ((TextView) host.findViewById(R.id.tk_report_score_text)).length() > 0;
            }
        });
        assertEquals("00:01:35", ((TextView) host.findViewById(R.id.tk_report_tv_doquestion_time)).getText().toString());
        // the header row and one row per question type
        assertEquals(5, ((ListView) host.findViewById(R.id.tk_report_stats_list)).getAdapter().getCount());

        // The click replaces ExamState's questions with the wrong ones only: of the answers given,
        // the one answered "0" is left.
        wrongButton.performClick();
        List<Question> wrong = ExamState.getInstance().questions;
        assertEquals(1, wrong.size());
        assertEquals("0", wrong.get(0).getUserAnswer());
        assertEquals(130, ExamState.getInstance().state);
    }

    @Test
    public void aHandedInPaperIsReportedFromTheList() throws Exception {
        answeredPaper(4);
        new RequestManager().startReportTask("1", 95, null).join(10000);
        int pdid = ExamState.getInstance().pdid;
        // reset clears ExamState, so the pdid the report gets must come from the list's cell and
        // not from what is left over.
        ExamState.getInstance().reset();
        TikuHost host = TikuHost.show(new MockListFragment());
        // Waits for the first segment to load before the radio switch changes segment.
        list(host);
        ((RadioButton) host.findViewById(R.id.mock_btn_grouppaper)).setChecked(true);
        // Checking the radio button switches the list to the other segment, whose papers are then
        // waited for.
        GridView grid = list(host);
        click(host, grid, 0, R.id.tv_mocklist_item_report_btn);
        assertEquals(5, ExamState.pendingAction);
        assertEquals(pdid, ExamState.getInstance().pdid);
    }
}
