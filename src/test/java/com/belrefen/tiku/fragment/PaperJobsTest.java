/*
 * End-to-end tests that drive the app from its home screen through the App helper, which taps by
 * text or id, waits for fragments by class name and reads view texts. Backend state is set up or
 * checked with Student tasks, and papers are marked bought by writing into TikuActs.ORDER_STATUS.
 * ExamState is read after each flow to see what the screens left behind, such as the questions
 * loaded, a paper's pdid or its answers.
 */
package com.belrefen.tiku.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.Student;
import com.belrefen.account.model.UserAccount;
import com.belrefen.order.OrderJobsTest;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.paper.CreatePaperTask;
import com.belrefen.tiku.paper.SubmitPaperTask;
import com.ixberix.tiku.yhzp.App;
import com.ixberix.tiku.yhzp.OrderActivity;
import com.ixberix.tiku.yhzp.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.Callable;

import backend.Backend;
import backend.TikuActs;

/** The question bank's papers as a user reaches them from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PaperJobsTest {

    /**
     * A JUnit class rule: one backend for all the tests of this class.
     */
    @ClassRule
    public static final Backend BACKEND = new Backend();

    /** On a paper of 5 questions: answers the first one "A" (right for the seed's first question), then hands it in. */
    private static void answerFirstAndHandIn(App app) throws Exception {
        // Shared by every flow that ends in a hand-in. Callers must already have opened a
        // 5-question paper whose first question takes "A".
        app.await("DoQuestionFragment");
        app.tap("A");
        // a single choice moves on to the next question
        assertEquals("2 / 5", app.text(R.id.tk_qustion_serial_text));
        app.tap("答题卡");
        app.await("AnswerPreviewFragment");
        app.tap("交卷");
        app.tap("确定"); // 4 left open: hand in anyway
        app.await("ReportFragment");
    }

    @Test
    public void aMockPaperIsAnsweredHandedInReportedSharedAndRedone() throws Exception {
        // Each test starts from the home screen the App helper opens.
        App app = App.home();
        app.tap("模拟考试");
        app.await("MockListFragment");
        app.tap("开始考试");
        answerFirstAndHandIn(app);
        // 1 of 5 right at 20 points each; the list's routing (totalScore 4) is used once
        app.shows(R.id.tk_report_score_text, "20");
        // totalScore reads 0 after the report has used it.
        assertEquals(0, ExamState.getInstance().totalScore);

        // Sharing starts a chooser whose EXTRA_INTENT holds the real share intent. Its text must
        // carry, on a line of its own, a link ending in this paper's pdid.
        app.front().findViewById(R.id.tk_report_share_paper_btn).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("\nhttp://api.example/share/paper/" + ExamState.getInstance().pdid + "/"));

        // Back to the list; redo must load the paper again with empty answers, so the first answer
        // reads "".
        app.tap(R.id.gen_btn_topleft);
        app.await("MockListFragment");
        app.tap("重做");
        app.await("DoQuestionFragment");
        assertEquals("", ExamState.getInstance().questions.get(0).getUserAnswer());
    }

    @Test
    public void aPaperMadeFromTwoKnowledgePointsIsAnswered() throws Exception {
        App app = App.home();
        // The history is reached from the "我的" tab, and its new-paper button opens the form.
        app.tap("我的");
        app.tap("做题记录");
        app.await("FreeComboPaperFragment");
        app.tap("新建组卷");
        app.await("FreeComboPaperFragment2");
        ((EditText) app.front().findViewById(R.id.tk_fcp_name_edit_text)).setText("两章组卷");
        // "选择知识点" is drawn by ComboGroup's child, which holds no text view
        ((ViewGroup) app.front().findViewById(R.id.tk_fcp_subjuect_group)).getChildAt(1).performClick();
        // Tapping the two chapters and confirming returns to the form.
        app.await("IcidSelectFragment");
        app.tap("第一章 总论");
        app.tap("第二章 会计科目");
        app.tap("确定");
        app.await("FreeComboPaperFragment2");
        // The picker leaves the chosen points' ids, joined by a comma, in paperName, apart from
        // the title typed into the name field.
        assertEquals("101,102", ExamState.getInstance().paperName);
        app.tap("生成试卷");
        // the two chapters hold questions 1001-1005
        answerFirstAndHandIn(app);
        // 1 right of 5 at 20 points each gives 20, as in the mock flow.
        app.shows(R.id.tk_report_score_text, "20");
    }

    @Test
    public void theAbilityScreenShowsCountersAndWeakPointsOfTheAnswers() throws Exception {
        // The paper is made and handed in through the backend directly, so the screen has exactly
        // this one paper to count.
        App app = App.home();
        // a mock paper (25 points a question) handed in: 1002 and 1003 (会计要素) wrong, 1004 right, 1005 left open
        Student student = new Student();
        ExamState.getInstance().index = 4;
        ExamState.getInstance().questions = student.run(new CreatePaperTask(student, (short) 1, "811")).papers;
        // One answer for each of the four questions; the empty string leaves the last one open.
        String[] answers = {"A", "0", "所有者权益", ""};
        for (int i = 0; i < 4; i++) {
            ExamState.getInstance().questions.get(i).setUserAnswer(answers[i]);
        }
        student.run(new SubmitPaperTask(student, (short) 1, "1", 60));

        app.tap("我的");
        app.tap("能力评估");
        app.await("AbilityFragment");
        // Worked example: three questions answered (1002, 1003, 1004) and one right gives 1 / 3 ≈
        // 33, and the count reads 3. The first weak point is the one of the two wrong answers.
        app.shows(R.id.tk_ablity_ratio_text, "33");
        assertEquals("累计做题3", app.text(R.id.tk_ablity_count_text));
        assertEquals("已完成试卷1套，继续加油", app.text(R.id.tk_ablity_time_text));
        ListView weak = (ListView) app.front().findViewById(R.id.tk_knowledge_listview);
        assertEquals("会计要素", ((TextView) weak.getChildAt(0).findViewById(R.id.tk_knowledge_title_text)).getText().toString());

        // practising a weak point opens the questions of that point
        weak.getChildAt(0).findViewById(R.id.tk_knowledge_btn).performClick();
        // Practising that point loads its two questions, 1002 and 1003, in that order.
        app.await("DoQuestionFragment");
        assertEquals(2, ExamState.getInstance().questions.size());
        assertEquals(1002, ExamState.getInstance().questions.get(0).getId());
        assertEquals(1003, ExamState.getInstance().questions.get(1).getId());
    }

    @Test
    public void buyingAVipPaperEndsUnpaidAndThePaperStaysClosed() throws Exception {
        final App app = App.home();
        app.tap("历年真题");
        app.await("VipFragment");
        app.tap("全真模拟卷一");
        // The paper's price and title, with its question count, are checked before buying.
        app.shows(R.id.tv_price, "￥19.9");
        assertEquals("全真模拟卷一（共5题）", app.text(R.id.tv_title));
        app.tap("立即购买");
        app.await("PayWebFragment");
        // The link tap goes through the order tests' helper; the payment ends with the "支付失败"
        // toast.
        OrderJobsTest.tapAlipayLink(app);
        app.toast("支付失败");
        app.tap(R.id.gen_btn_topleft);
        app.await("VipFragment");
        ListView papers = (ListView) app.front().findViewById(R.id.gen_empty_data_container);
        // After the failed payment the order button of the first row stays hidden.
        assertEquals(View.GONE, papers.getChildAt(0).findViewById(R.id.btn_order).getVisibility());
        // the backend still refuses its questions
        Student student = new Student();
        // Index 6 is set before the paper is requested, and the backend answers with the "试卷未购买"
        // message instead of questions.
        ExamState.getInstance().index = 6;
        assertEquals("试卷未购买", student.run(new CreatePaperTask(student, (short) 1, "701")).message);

        // my orders, opened by the call the drawer menu makes (see OrderJobsTest): no paper bought, the order unpaid
        OrderActivity.start(app.front(), (short) 3);
        app.await("OrderListFragment");
        // The paper-orders tab must show its empty layout, because no paper was bought.
        app.until("the empty paper orders", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.front().findViewById(R.id.pay_tiku).findViewById(R.id.gen_empty_layout).isShown();
            }
        });
        app.tap("课程订单");
        final ListView orders = (ListView) app.front().findViewById(R.id.pay_ke).findViewById(R.id.gen_empty_data_container);
        // below the list's header and the two seed orders
        app.until("the paper's order", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return orders.getChildCount() == 4;
            }
        });
        assertEquals("全真模拟卷一", ((TextView) orders.getChildAt(3).findViewById(R.id.pay_ke_tv_name)).getText().toString());
        assertEquals("待支付", ((TextView) orders.getChildAt(3).findViewById(R.id.pay_ke_tv_status)).getText().toString());
    }

    @Test
    public void aVipPaperTheTestMarksBoughtOpensItsQuestions() throws Exception {
        // The order status map is keyed by the student id as a string and maps a paper id to its
        // status.
        App app = App.home();
        // only the test marks paper 702 as bought for this student; nothing else ever does
        TikuActs.ORDER_STATUS.put(UserAccount.getInstance().getStudentId() + "", Collections.singletonMap(702, "3"));
        app.tap("历年真题");
        app.await("VipFragment");
        app.tap("开始做题");
        app.await("DoQuestionFragment");
        // The bought paper opens with 4 questions, the first being 1002.
        assertEquals(4, ExamState.getInstance().questions.size());
        assertEquals(1002, ExamState.getInstance().questions.get(0).getId());
    }

    /** Handing in a paper sets ExamState.ready, which has the order list reload its papers from the first page. */
    @Test
    public void aPaperHandedInFromMyOrdersReloadsThemWithAPaperBoughtMeanwhile() throws Exception {
        final App app = App.home();
        String student = UserAccount.getInstance().getStudentId() + "";
        // The inner map is wrapped in a HashMap because singletonMap is immutable, and the later
        // put of 702 would throw UnsupportedOperationException.
        TikuActs.ORDER_STATUS.put(student, new HashMap<>(Collections.singletonMap(701, "3")));
        // Opens the order list as the drawer's call does, then the paper is answered from the
        // order's "做题" button.
        OrderActivity.start(app.front(), (short) 3);
        app.await("OrderListFragment");
        app.tap("2026全真模拟卷");
        app.tap("做题");
        answerFirstAndHandIn(app);
        // the order's other paper is bought meanwhile: only the test marks it
        TikuActs.ORDER_STATUS.get(student).put(702, "3");
        // Going back must reload the order list; two children in the first group means the paper
        // bought meanwhile is now listed.
        app.tap(R.id.gen_btn_topleft);
        final ExpandableListView orders = (ExpandableListView) app.await("OrderListFragment").findViewById(R.id.pay_tiku)
                .findViewById(R.id.gen_empty_data_container);
        app.until("the paper bought meanwhile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return orders.getExpandableListAdapter().getChildrenCount(0) == 2;
            }
        });
    }
}
