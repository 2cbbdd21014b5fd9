/*
 * Robolectric tests that drive the self-made paper screens, the history list and the form with its
 * count bar. Each test logs in first, hosts a fragment in a TikuHost activity, and polls with
 * await until the screen's asynchronous work shows in its views, in a toast or in the host's
 * recorded event codes. ExamState is shared state: tests fill it before a screen opens, clear
 * parts of it before a click, and read it afterwards to see what the screen handed on.
 */
package com.belrefen.tiku.fragment;

import static com.belrefen.tiku.fragment.TikuHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrefen.Student;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.model.Statistics;
import com.belrefen.tiku.paper.CreatePaperRequest;
import com.belrefen.tiku.paper.SubmitPaperTask;
import com.belrefen.tiku.widget.MarkedSeekBar;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

/** Self-made papers: the form with its knowledge-point picker, and the history of the papers made with its row buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FreeComboScreensTest {

    /**
     * A JUnit class rule, so the backend is set up once before the first test of the class and
     * torn down after the last.
     */
    @ClassRule
    public static final Backend BACKEND = new Backend();

    @Before
    public void login() throws Exception {
        // Runs before every test, so each screen opens for a logged-in user.
        TikuHost.login();
    }

    /** Hosts a screen as TikuHost.show does, keeping the controller so the screen can be paused and resumed. */
    private static ActivityController<TikuHost> show(BaseFragment fragment) {
        // setup() takes the activity through create, start and resume. Keeping the controller,
        // rather than only the activity, is what lets a test call pause().resume() later.
        ActivityController<TikuHost> host = Robolectric.buildActivity(TikuHost.class).setup();
        // The host becomes the fragment's UI listener, and the event codes the tests check are
        // read from that same host's events list.
        fragment.setUiListener(host.get());
        // commitNow adds the fragment synchronously, so its views can be looked up as soon as this
        // method returns.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    /**
     * The cast to short matters: an int argument would box to an Integer, and an Integer never
     * equals a stored Short, so the wait would time out.
     */
    private static void awaitEvent(final TikuHost host, final int code) throws Exception {
        await("event " + code, new Callable<Boolean>() {
            public Boolean call() {
                return host.events.contains((short) code);
            }
        });
    }

    /**
     * The ids are sorted so two papers compare equal whatever order their questions came in:
     * [1003, 1001] and [1001, 1003] both give [1001, 1003].
     */
    private static List<Integer> ids(List<Question> questions) {
        List<Integer> ids = new ArrayList<>();
        for (Question q : questions) {
            ids.add(q.getId());
        }
        Collections.sort(ids);
        return ids;
    }

    /** The history's first row once the list shows one. */
    private static View firstRow(TikuHost host) throws Exception {
        // The rows arrive after an asynchronous load, so the list has no children until then and
        // getChildAt(0) would return null.
        final ListView list = (ListView) host.findViewById(R.id.gen_empty_data_container);
        await("the history", new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        return list.getChildAt(0);
    }

    @Test
    public void theHistoryContinuesReportsAndRedoesAMadePaper() throws Exception {
        // A paper of the first two chapters made as the form sends it (PaperJobsTest makes one through the form).
        Student student = new Student();
        // The paper is made through the backend call directly, so the history has exactly one row
        // to show.
        ExamState.getInstance().questions = student.run(new CreatePaperRequest(student, (short) 18, "两章组卷", 0,
                "101,102", "15", 3, "0", 30)).papers;
        // The continue step later expects index to still read 20, and pdid is kept so the report
        // step can be checked against this same paper.
        ExamState.getInstance().index = 20;
        ExamState.getInstance().ready = true;
        List<Question> made = ExamState.getInstance().questions;
        int pdid = ExamState.getInstance().pdid;

        // The history lists it unfinished: only "continue", which loads its questions again.
        final ActivityController<TikuHost> history = show(new FreeComboPaperFragment());
        View row = firstRow(history.get());
        assertEquals("两章组卷", ((TextView) row.findViewById(R.id.tk_paper_title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tk_continue_btn).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tk_report_btn).getVisibility());
        // Cleared so the size check that follows proves that continue loaded the questions again
        // rather than reading the leftover list.
        ExamState.getInstance().questions = null;
        row.findViewById(R.id.tk_continue_btn).performClick();
        awaitEvent(history.get(), 5);
        // Continue and redo both leave pendingAction at 103, and report leaves 5; this value is
        // how the test tells the paths apart.
        assertEquals(103, ExamState.pendingAction);
        assertEquals(20, ExamState.getInstance().index);
        assertEquals(made.size(), ExamState.getInstance().questions.size());

        // Handed in (as the answer page does), the history reloads on return and offers report and redo.
        student.run(new SubmitPaperTask(student, (short) 1, "1", 60));
        assertEquals(0, student.category());
        // The same controller is reused, so the same fragment instance goes through pause and
        // resume and must refresh its list on resume.
        history.pause().resume();
        // Polls the adapter's item rather than a row view, because a row view can still show the
        // old buttons until the list binds it again.
        await("the finished row", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ((Statistics) ((ListView) history.get().findViewById(R.id.gen_empty_data_container))
                        .getItemAtPosition(0)).getStatus() == 1;
            }
        });
        // The row is fetched again because the reload rebinds the list's views, and the reference
        // taken earlier may show stale data.
        row = firstRow(history.get());
        assertEquals(View.GONE, row.findViewById(R.id.tk_continue_btn).getVisibility());

        // Events are cleared so the exact-list assertion sees only what the report click sends.
        // The report click posts event 5 without any wait, exactly once.
        history.get().events.clear();
        row.findViewById(R.id.tk_report_btn).performClick();
        assertEquals(Collections.singletonList((short) 5), history.get().events);
        assertEquals(5, ExamState.pendingAction);
        assertEquals(pdid, ExamState.getInstance().pdid);

        history.get().events.clear();
        // Cleared again so the id comparison proves that redo loaded the same questions anew.
        ExamState.getInstance().questions = null;
        row.findViewById(R.id.tk_redo_btn).performClick();
        awaitEvent(history.get(), 5);
        assertEquals(103, ExamState.pendingAction);
        assertEquals(ids(made), ids(ExamState.getInstance().questions));
        assertTrue(ExamState.getInstance().ready);
    }

    /** With no paper made the history says so; a focus with no questions behind it (the wrong book of a new student)
     * is refused with the server's word and leaves the form open. */
    @Test
    public void anEmptyHistoryAndAPaperWithNothingToAskAreShownAsSuch() throws Exception {
        final TikuHost history = TikuHost.show(new FreeComboPaperFragment());
        await("the empty view", new Callable<Boolean>() {
            public Boolean call() {
                return history.findViewById(R.id.gen_empty_layout).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("未创建智能组卷", ((TextView) history.findViewById(R.id.gen_empty_text)).getText().toString());

        final TikuHost form = TikuHost.show(new FreeComboPaperFragment2());
        // The third focus option sends type 1, the wrong book.
        ((RadioGroup) form.findViewById(R.id.tk_fcp_contrapose_group)).check(2);
        // RadioGroup.check selects by view id, not by position, so the 2 above must be the id of
        // the third option's button.
        form.findViewById(R.id.tk_free_combo_paper_new_btn).performClick();
        await("the refusal", new Callable<Boolean>() {
            public Boolean call() {
                return "没有符合条件的试题".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Neither event 5 nor a finishing host means the refusal left the form open.
        assertFalse(form.events.contains((short) 5));
        assertFalse(form.isFinishing());
    }

    /** A held tap one step past the count bar's last value (max + 1 before the clamp) asks for the most questions. */
    @Test
    public void aHeldTapJustPastTheCountBarsEndSetsItsMaximum() throws Exception {
        TikuHost form = TikuHost.show(new FreeComboPaperFragment2());
        final MarkedSeekBar bar = (MarkedSeekBar) form.findViewById(R.id.tk_fcp_seek_bar);
        // The touch coordinates depend on the laid-out width, so the test waits until layout has
        // happened.
        await("the form laid out", new Callable<Boolean>() {
            public Boolean call() {
                return bar.getWidth() > 0;
            }
        });
        // the track of 1..60 ends 1.5 thumb radii (15 px) in from each side
        float step = (bar.getWidth() - 30) / 59f, x = bar.getWidth() - 15 + step;
        // Worked example: at a width of 330 the track is 300 px, so one step is 300 / 59 ≈ 5.08 px
        // and x ≈ 315 + 5.08 = 320.08, which is just past value 60 at x = 315. Advancing the main
        // looper by 150 ms between down and up makes the press a held one.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, x, 20, 0));
        assertEquals(60, bar.getProgress());
    }
}
