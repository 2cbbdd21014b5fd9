/*
 * Tests single question-bank screens, each shown on its own by TikuHost, with a login before every
 * test and Backend serving the requests. pickSection shows the chapter picker, picks the first
 * section and waits for the picker to report event 103; the favourites test then shows the
 * question page separately after it. Other tests cover the record lists by request type, a session
 * the server refuses, rotation of TikuActivity screens, and the error report's type check.
 */
package com.belrefen.tiku.fragment;

import static com.belrefen.tiku.fragment.TikuHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.widget.CustomViewPager;
import com.ixberix.tiku.yhzp.TikuActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import backend.Backend;

/** Question-bank screens each with its own host: what ChapterJobsTest can't reach from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TikuScreensTest {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    @Before
    public void login() throws Exception {
        // Every test starts logged in through TikuHost.login; the stale-session test then
        // overrides the session id.
        TikuHost.login();
    }

    /** The chapter picker lists the subject's chapters; a section opens its questions on the question page. */
    private void pickSection() throws Exception {
        final TikuHost picker = TikuHost.show(new PickChapterFragment());
        final ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.gen_empty_data_container);
        await("chapters", new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter() != null;
            }
        });
        // Group 0 is expanded so flat position 1 is its first child, the first section.
        list.expandGroup(0);
        list.performItemClick(null, 1, 0);
        await("the question page", new Callable<Boolean>() {
            public Boolean call() {
                // The picker only reports event 103 to its host, so the question page is not
                // opened from here.
                return picker.events.contains((short) 103);
            }
        });
    }

    /** The favourites list has no way in from the main screen (only the records of a bought paper's order hold it). */
    @Test
    public void aFavouredQuestionIsListedInTheFavourites() throws Exception {
        pickSection();
        final TikuHost questions = TikuHost.show(new DoQuestionFragment());
        final CustomViewPager pager = (CustomViewPager) questions.findViewById(R.id.tk_question_viewpager);
        await("the questions", new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null && pager.getChildCount() > 1;
            }
        });
        // tk_favor favours the question in view, and success shows as the 收藏成功 toast.
        questions.findViewById(R.id.tk_favor).performClick();
        await("the favourite", new Callable<Boolean>() {
            public Boolean call() {
                return "收藏成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // RecordListFragment(3) is the favourites list, matching the tk_exam_favor_frame check of
        // the rotation test; 2 is the wrong book.
        final TikuHost favourites = TikuHost.show(new RecordListFragment(3));
        final ListView favoured = (ListView) favourites.findViewById(R.id.gen_empty_data_container);
        await("the favourites", new Callable<Boolean>() {
            public Boolean call() {
                return favoured.getAdapter().getCount() == 1;
            }
        });
        assertEquals(1001, ((Question) favoured.getAdapter().getItem(0)).getId());
    }

    @Test
    public void aWrongBookTheServerRefusesStopsItsSpinner() throws Exception {
        // With a session id the server rejects, the wrong book's request ends in a logout, and the
        // refresh spinner must be off by then.
        UserAccount.getInstance().setSessionId("stale");
        final TikuHost wrongBook = TikuHost.show(new RecordListFragment(2));
        await("the logout", new Callable<Boolean>() {
            public Boolean call() {
                return !UserAccount.getInstance().isLoggedIn();
            }
        });
        assertFalse(((SwipeRefreshLayout) wrongBook.findViewById(R.id.gen_empty_refresh_layout)).isRefreshing());
    }

    private static Fragment rotated(short key) {
        // Builds TikuActivity with the given KEY extra, recreates it as a rotation would, and
        // returns the fragment in android.R.id.content of the new instance.
        ActivityController<TikuActivity> screen = Robolectric.buildActivity(TikuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TikuActivity.class).putExtra("KEY", key)).setup();
        return screen.recreate().get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The wrong book, and the records screen of an order with its favourites and wrong book, keep their lists through a rotation. */
    @Test
    public void rotatedRecordScreensKeepTheirLists() throws Exception {
        // requestType is private, so it is read by reflection from the recreated fragments.
        Field type = RecordListFragment.class.getDeclaredField("requestType");
        type.setAccessible(true);
        // KEY 180 must come back as the wrong book (2); in KEY 7's screen the child in
        // tk_exam_favor_frame must be 3 and every other RecordListFragment 2.
        assertEquals(2, type.getInt(rotated((short) 180)));
        Fragment screen = rotated((short) 7);
        for (Fragment list : screen.getChildFragmentManager().getFragments()) {
            if (list instanceof RecordListFragment) {
                assertEquals(list.getId() == R.id.tk_exam_favor_frame ? 3 : 2, type.getInt(list));
            }
        }
    }

    private static Question question(int id, int type) {
        Question q = new Question();
        q.setId(id);
        q.setType(type);
        return q;
    }

    @Test
    public void anErrorReportNeedsAType() throws Exception {
        // The current question is set in ExamState before the report screen is shown.
        ExamState.getInstance().currentQuestion = question(1002, 2);
        final TikuHost report = TikuHost.show(new ErrorSubmitFragment());
        report.findViewById(R.id.tk_err_btn).performClick();
        // Idling the main looper runs work posted by the click, so the toast exists when it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择错误类型", ShadowToast.getTextOfLatestToast());
    }
}
