/*
 * Drives the whole app through chapter practice with the App harness and the Backend class rule,
 * moving from screen to screen. picker walks from home to the chapter picker, questions opens the
 * first section past its guide, and loaded, page, answer, find and progress read state off the
 * front activity's views, polling with app.until where screens change after server replies. Each
 * test starts at App.home and chains these helpers, so later steps depend on the screens and
 * server data earlier steps leave. page finds a question's view by reading DoQuestionItemView's
 * private question field and comparing it with ExamState's shared question list.
 */
package com.belrefen.tiku.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.media.MediaJobsTest;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.Chapter2;
import com.belrefen.tiku.model.ProgressState;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.view.DoQuestionItemView;
import com.ixberix.tiku.yhzp.App;
import com.ixberix.tiku.yhzp.TikuActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.StubServer;

/** The jobs of chapter practice, from the home screen as a student reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ChapterJobsTest {

    /**
     * One Backend serves every test of the class, and a test may add its own handler to the
     * server, as the handout download test does.
     */
    @ClassRule
    public static final Backend BACKEND = new Backend();

    /**
     * Home -> 章节练习 -> the subject on the category sheet -> the hint -> the chapter picker (the first time, the
     * category sheet and the hint open over the course).
     */
    public static App picker() throws Exception {
        App app = App.home();
        app.tap("章节练习");
        app.await("CategoryFragment");
        // 会计基础 is tapped twice, once on the category sheet and once on the hint; each await holds
        // until the named fragment is in front before the next tap.
        app.tap("会计基础");
        app.await("HandoverChapterHintFragment");
        app.tap("会计基础");
        app.await("PickChapterFragment");
        return app;
    }

    /** On the picker: the first section's questions, past the first-time guide. */
    private static void questions(App app) throws Exception {
        app.tap("第一章 总论");
        app.tap("第一节 会计概念");
        app.await("QuestionFloatFragment");
        // Tapping the guide's text dismisses it; only then is DoQuestionFragment awaited.
        app.tap("左右滑动切换题目，点击任意处继续");
        app.await("DoQuestionFragment");
    }

    /** Waits until the question page has loaded its questions. */
    private static void loaded(final App app) throws Exception {
        app.until("the questions", new Callable<Boolean>() {
            public Boolean call() {
                View pager = app.front().findViewById(R.id.tk_question_viewpager);
                // Ready once the pager has at least one page and the screen's description no
                // longer contains LoadingDialog.
                return pager != null && ((ViewGroup) pager).getChildCount() > 0 && !app.screen().contains("LoadingDialog");
            }
        });
    }

    /** The page of the i-th question of the chapter. */
    private static View page(App app, int i) throws Exception {
        // The pager's children are not looked up by position: each child's question field is
        // compared by identity (==) with ExamState's i-th question.
        Field f = DoQuestionItemView.class.getDeclaredField("question");
        f.setAccessible(true);
        ViewGroup pager = (ViewGroup) app.front().findViewById(R.id.tk_question_viewpager);
        for (int c = 0; c < pager.getChildCount(); c++) {
            if (f.get(pager.getChildAt(c)) == ExamState.getInstance().questions.get(i)) {
                return pager.getChildAt(c);
            }
        }
        // Throwing here makes a missing page fail the test at the lookup rather than later on a
        // null view.
        throw new AssertionError("no page for question " + i);
    }

    /** Taps the options (0 = A) of the i-th question, then 查看答案; returns the right answer shown, marked 对 or 错. */
    private static String answer(App app, int i, int... options) throws Exception {
        ViewGroup container = (ViewGroup) page(app, i).findViewById(R.id.tk_option_container);
        for (int option : options) {
            // Options are clicked by their index in the option container, so answer(app, 1, 0, 1,
            // 3) picks A, B and D.
            container.getChildAt(option).performClick();
        }
        page(app, i).findViewById(R.id.tk_question_step_btn).performClick();
        // app.run(1000) lets the reveal triggered by tk_question_step_btn run before the mark and
        // the right answer are read.
        app.run(1000);
        ImageView mark = (ImageView) page(app, i).findViewById(R.id.tk_iv_isaright);
        TextView right = (TextView) page(app, i).findViewById(R.id.tk_correct_answer_text);
        // The suffix comes from the mark's drawable resource: tk_do_question_right gives 对 and any
        // other gives 错, so "A错" means right answer A was shown and the choice was marked wrong.
        return right.getText() + (shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.tk_do_question_right ? "对" : "错");
    }

    /** The done/total count shown beside a chapter on the picker. */
    private static String find(View v, String chapter) {
        // On a TextView whose text equals the chapter name, the count is taken from
        // tk_topic_num_text under that text's grandparent.
        if (v instanceof TextView && chapter.equals(((TextView) v).getText().toString())) {
            return ((TextView) ((View) v.getParent().getParent()).findViewById(R.id.tk_topic_num_text)).getText().toString();
        }
        // Otherwise the search goes depth-first through the children and returns the first match,
        // or null once none is found.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String s = find(((ViewGroup) v).getChildAt(i), chapter);
            if (s != null) {
                return s;
            }
        }
        return null;
    }

    /**
     * Polls until the count find reads beside the chapter equals shown, searching the whole decor
     * view on every poll.
     */
    private static void progress(final App app, final String chapter, final String shown) throws Exception {
        app.until(chapter + " at " + shown, new Callable<Boolean>() {
            public Boolean call() {
                return shown.equals(find(app.front().getWindow().getDecorView(), chapter));
            }
        });
    }

    @Test
    public void practiseASectionHandInItsAnswerSheetThenClearTheRecord() throws Exception {
        App app = picker();
        // Before any answer the count reads 3; after the hand-in it reads 2/3, and 清除记录 with 确定
        // brings it back to 3.
        progress(app, "第一章 总论", "3");
        questions(app);
        assertEquals("1 / 2", app.text(R.id.tk_qustion_serial_text));
        // Choosing B on question 0 shows A marked wrong; choosing A, B and D on question 1 is
        // marked right, so the answer sheet counts 1 right out of 2.
        assertEquals("A错", answer(app, 0, 1));
        app.tap("收藏");
        app.toast("收藏成功");
        app.tap("下一题");
        assertEquals("ABD对", answer(app, 1, 0, 1, 3));
        app.tap("答题卡");
        app.await("AnswerPreviewFragment");
        app.tap("交卷");
        app.await("AnswerSheetFragment");
        assertEquals("1题", app.text(R.id.tk_num_right));
        assertEquals("2题", app.text(R.id.tk_num_size));
        // gen_btn_topleft leaves the answer sheet and goes straight back to the picker.
        app.tap(R.id.gen_btn_topleft);
        app.await("PickChapterFragment");
        progress(app, "第一章 总论", "2/3");
        app.tap("清除记录");
        app.tap("确定");
        progress(app, "第一章 总论", "3");
    }

    @Test
    public void anAnsweredQuestionsVideoPlaysFullScreen() throws Exception {
        App app = picker();
        questions(app);
        // The video image is clicked only after an answer is given to the question.
        answer(app, 0, 0);
        page(app, 0).findViewById(R.id.tk_video_image).performClick();
        app.await("FullScreenMediaActivity");
        // MediaJobsTest.plays takes over on the full-screen activity and checks the given video
        // address.
        MediaJobsTest.plays(app, "http://union.bokecc.com/file/YOUR_BOKECC_USER_ID/demo301");
    }

    @Test
    public void aWrongAnswerSavedOnLeavingIsInTheWrongBookUntilRemoved() throws Exception {
        App app = picker();
        questions(app);
        // Option 2 (C) is chosen on question 0, and 保存 on leaving keeps it; question 1001 then
        // appears in the wrong book.
        answer(app, 0, 2);
        app.front().onBackPressed();
        app.tap("保存");
        app.await("PickChapterFragment");
        app.front().onBackPressed();
        app.await("HomeFragment");
        app.tap("错题本");
        app.await("WrongQuestionsFragment");
        final ListView list = (ListView) app.front().findViewById(R.id.gen_empty_data_container);
        // The list fills after a server reply, so the check waits for an adapter and exactly one
        // child row.
        app.until("the wrong book", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getChildCount() == 1;
            }
        });
        assertEquals(1001, ((Question) list.getAdapter().getItem(0)).getId());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Opening the row loads the question page; 移除错题 returns to the wrong book, whose empty
        // layout must then become shown.
        loaded(app);
        app.tap("移除错题");
        app.await("WrongQuestionsFragment");
        final View empty = app.front().findViewById(R.id.gen_empty_layout);
        app.until("an empty wrong book", new Callable<Boolean>() {
            public Boolean call() {
                return empty.isShown();
            }
        });
    }

    @Test
    public void aNoteWrittenAndEditedOnAQuestionIsInMyNotes() throws Exception {
        App app = picker();
        questions(app);
        page(app, 0).findViewById(R.id.tk_note_btn).performClick();
        app.await("NoteFragment");
        // gen_btn_topright opens the editor from the note screen and saves the text from the
        // editor; the second round checks the saved text comes back before it is edited.
        app.tap(R.id.gen_btn_topright);
        app.await("NoteEditFragment");
        ((TextView) app.front().findViewById(R.id.tk_note_edit)).setText("核算与监督");
        app.tap(R.id.gen_btn_topright);
        app.await("NoteFragment");
        app.tap("编辑笔记");
        app.await("NoteEditFragment");
        assertEquals("核算与监督", app.text(R.id.tk_note_edit));
        ((TextView) app.front().findViewById(R.id.tk_note_edit)).setText("核算与监督两项");
        app.tap(R.id.gen_btn_topright);
        app.await("NoteFragment");
        // Three backs leave the note, the questions and the picker to reach home, from where 我的
        // and 我的收藏 open the note list.
        app.front().onBackPressed();
        app.await("DoQuestionFragment");
        app.front().onBackPressed();
        app.await("PickChapterFragment");
        app.front().onBackPressed();
        app.await("HomeFragment");
        app.tap("我的");
        app.tap("我的收藏");
        app.await("NoteListFragment");
        final ListView mine = (ListView) app.front().findViewById(R.id.tk_my_note_container)
                .findViewById(R.id.gen_empty_data_container);
        app.until("my notes", new Callable<Boolean>() {
            public Boolean call() {
                return mine.getAdapter() != null && mine.getAdapter().getCount() == 1;
            }
        });
        // One item whose title is the edited text: the edit replaced the first note rather than
        // adding a second.
        assertEquals("核算与监督两项", ((ProgressState) mine.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void anErrorReportedOnAQuestionIsThanked() throws Exception {
        App app = picker();
        questions(app);
        app.tap("纠错");
        app.await("ErrorSubmitFragment");
        // 答案有误 picks an error type before 提交; TikuScreensTest.anErrorReportNeedsAType shows the
        // report is refused without one.
        app.tap("答案有误");
        ((TextView) app.front().findViewById(R.id.tk_err_edittext)).setText("答案应为B");
        app.tap("提交");
        app.toast("提交成功，感谢您的反馈");
        app.await("DoQuestionFragment");
    }

    /**
     * The handout download screen, opened from the home screen by TikuActivity's start with KEY 106 (no code of the app
     * opens it) while no chapter's handout is held: it closes at once, and the home goes on.
     */
    @Test
    public void theHandoutScreenWithNoHandoutClosesAndTheHomeGoesOn() throws Exception {
        App app = App.home();
        // KEY 106 goes in as a short, as TikuActivity.start takes; app.run(100) lets the screen
        // close before home is awaited and used again.
        TikuActivity.start(app.front(), (short) 106);
        app.run(100);
        app.await("HomeFragment");
        app.tap("章节练习");
        app.await("CategoryFragment");
    }

    /**
     * The same screen opened from 第一节's questions, whose handout is held while the chapter is open (leaving the
     * chapter picker resets it): while the handout downloads (the server holds its reply back here), the title bar is
     * title height and the handout's name, size, progress bar and 取消下载 show under it, within the window. 取消下载
     * closes it and the questions go on.
     */
    @Test
    public void theHandoutScreenShowsTheHandoutUnderItsTitleBarWhileItDownloads() throws Exception {
        // The latch holds the handout reply for up to 20 seconds so the screen is checked
        // mid-download; the finally releases it even when an assert fails, so the server's handler
        // does not stay blocked.
        final CountDownLatch held = new CountDownLatch(1);
        BACKEND.server.on("handout/1011.pdf", null, new StubServer.Act() {
            public Object handle(StubServer.Request r) throws Exception {
                held.await(20, TimeUnit.SECONDS);
                // Once released, the reply is a short PDF header as ASCII bytes.
                return "%PDF-1.4\n".getBytes("US-ASCII");
            }
        });
        try {
            App app = picker();
            questions(app);
            TikuActivity.start(app.front(), (short) 106);
            app.await("DownloadHandoutFragment");
            app.run(100);
            View bar = app.front().findViewById(R.id.ll_chapter_doc_download_title_bg);
            int title = app.front().getResources().getDimensionPixelSize(R.dimen.gen_height_titlebar);
            // The bar must be exactly the title-bar dimension plus its own top padding; with a 48
            // px title and 24 px padding it is 72 px high.
            assertEquals(title + bar.getPaddingTop(), bar.getHeight());
            int window = app.front().getWindow().getDecorView().getHeight();
            for (int id : new int[]{R.id.tk_download_title_text, R.id.tk_download_size_text, R.id.tk_download_progress,
                    R.id.tk_download_stop_btn}) {
                View v = app.front().findViewById(id);
                int[] at = new int[2];
                v.getLocationInWindow(at);
                // Each of the four views must be shown with a positive height, start at or below
                // the bar's bottom and end within the window's height.
                assertTrue(v.isShown() && v.getHeight() > 0 && at[1] >= bar.getHeight()
                        && at[1] + v.getHeight() <= window);
            }
            assertEquals("第一节 会计概念", app.text(R.id.tk_download_title_text));
            app.tap("取消下载");
            app.await("DoQuestionFragment");
        } finally {
            held.countDown();
        }
    }

    @Test
    public void theKnowledgePointsOfTheHomeListOpenADetailThatIsMarkedKnown() throws Exception {
        App app = App.home();
        // the home's knowledge points scroll sideways; the last cell opens them all
        final RecyclerView points = (RecyclerView) app.front().findViewById(R.id.home_rv_examination_list);
        app.until("the home's knowledge points", new Callable<Boolean>() {
            public Boolean call() {
                return points.getAdapter() != null && points.getAdapter().getItemCount() > 1;
            }
        });
        // Scrolling to the last position lays out the 查看全部 cell so the tap can find it.
        points.scrollToPosition(points.getAdapter().getItemCount() - 1);
        app.tap("查看全部");
        app.await("TestingListFragment");
        final ListView list = (ListView) app.front().findViewById(R.id.gen_empty_data_container);
        app.until("the knowledge points", new Callable<Boolean>() {
            public Boolean call() {
                // The adapter count includes header views, so they are subtracted to get the three
                // points; more than one child means rows are laid out.
                return list.getAdapter().getCount() - list.getHeaderViewsCount() == 3 && list.getChildCount() > 1;
            }
        });
        // The first row after the headers holds the first point's dot grid.
        View row = list.getChildAt(list.getHeaderViewsCount());
        ((GridView) row.findViewById(R.id.testing_all_list_dot_ll)).performItemClick(null, 0, 0);
        app.await("TestingDetailFragment");
        // The detail's point is read from ExamState; its first son chapter starts at 0 and reaches
        // 1 only after 我已掌握 is tapped and the reply is handled.
        assertEquals("会计职能", ExamState.getInstance().currentPoint.getName());
        final Chapter2 son = ExamState.getInstance().currentPoint.getSonChapters().get(0);
        assertEquals(0, son.getStudentKnow());
        app.tap("我已掌握");
        app.until("the point marked known", new Callable<Boolean>() {
            public Boolean call() {
                return son.getStudentKnow() == 1;
            }
        });
    }
}
