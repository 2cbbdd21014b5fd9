package com.belrefen.tiku.fragment;

import static com.belrefen.tiku.fragment.TikuHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.Student;
import com.belrefen.account.model.UserAccount;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.CatalogNode;
import com.belrefen.tiku.model.Paper;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.paper.CategoryTask;
import com.belrefen.tiku.paper.CreatePaperTask;
import com.belrefen.tiku.paper.SubmitPaperTask;
import com.belrefen.tiku.request.RequestManager;
import com.belrefen.tiku.widget.PolylineChartView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import backend.TikuActs;
import backend.Backend;

/** The ability report computed from a student's answers, and the paid papers that stay closed until bought. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AbilityVipScreensTest {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    @Before
    public void login() throws Exception {
        TikuHost.login();
    }

    private static <T extends Thread> T finish(T request) throws InterruptedException {
        request.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Question byId(List<Question> questions, int id) {
        for (Question q : questions) {
            if (q.getId() == id) {
                return q;
            }
        }
        throw new AssertionError("no question " + id);
    }

    @Test
    public void abilityShowsCountersScoreChartAndWeakPoints() throws Exception {
        Student student = new Student();
        // Practice of the first section: 1001 (会计职能) wrong, 1002 (会计要素) right.
        CategoryTask chapters = student.run(new CategoryTask(student, (short) 1, 100));
        CatalogNode section = chapters.categories.get(0).getChildren().get(0);
        RequestManager manager = new RequestManager();
        finish(manager.startExamTask(section, null));
        ExamState.getInstance().questions.get(0).setUserAnswer("B");
        ExamState.getInstance().questions.get(1).setUserAnswer("A,B,D");
        ExamState.getInstance().chapter = section;
        finish(manager.startChapterTask(null));
        // A mock paper (25 points a question) handed in: 1002 and 1003 (会计要素) wrong, 1004 right, 1005 left open.
        ExamState.getInstance().index = 4;
        ExamState.getInstance().questions = student.run(new CreatePaperTask(student, (short) 1, "811")).papers;
        byId(ExamState.getInstance().questions, 1002).setUserAnswer("A");
        byId(ExamState.getInstance().questions, 1003).setUserAnswer("0");
        byId(ExamState.getInstance().questions, 1004).setUserAnswer("所有者权益");
        student.run(new SubmitPaperTask(student, (short) 1, "1", 60));
        assertEquals(0, student.category());

        final TikuHost host = TikuHost.show(new AbilityFragment());
        await("the counters", new Callable<Boolean>() {
            public Boolean call() {
                return "40".equals(text(host.getWindow().getDecorView(), R.id.tk_ablity_ratio_text));
            }
        });
        View root = host.getWindow().getDecorView();
        assertEquals("累计做题5", text(root, R.id.tk_ablity_count_text));
        assertEquals("已完成试卷1套，继续加油", text(root, R.id.tk_ablity_time_text));
        Field values = PolylineChartView.class.getDeclaredField("values");
        values.setAccessible(true);
        assertTrue(Arrays.equals(new float[] { 25 }, (float[]) values.get(root.findViewById(R.id.tk_ablity_line_chart))));

        // Wrong answers by knowledge point: 会计要素 2 of 3, 会计职能 1 of 3; the legend ends with "other".
        assertEquals(View.VISIBLE, root.findViewById(R.id.tk_ll_pie_chart).getVisibility());
        ListView legend = (ListView) root.findViewById(R.id.tk_lv_pie_chart);
        assertEquals(3, legend.getAdapter().getCount());
        assertEquals("66.7%\n会计要素", text(legend.getChildAt(0), R.id.tk_knowledge_title_text));
        assertEquals("0.0%\n其他", text(legend.getChildAt(2), R.id.tk_knowledge_title_text));
        ListView weak = (ListView) root.findViewById(R.id.tk_knowledge_listview);
        assertEquals(2, weak.getAdapter().getCount());
        assertEquals("会计职能", text(weak.getChildAt(1), R.id.tk_knowledge_title_text));

        // Practising a weak point opens the questions of that point.
        weak.getChildAt(0).findViewById(R.id.tk_knowledge_btn).performClick();
        await("the similar questions", new Callable<Boolean>() {
            public Boolean call() {
                return host.events.contains((short) 5);
            }
        });
        assertEquals(103, ExamState.pendingAction);
        assertEquals(133, ExamState.getInstance().state);
        List<Integer> ids = new ArrayList<>();
        for (Question q : ExamState.getInstance().questions) {
            ids.add(q.getId());
        }
        assertEquals(Arrays.asList(1002, 1003), ids);
    }

    @Test
    public void vipPapersShowPricesAndOnlyABoughtOneOpens() throws Exception {
        // Only the test marks paper 702 as bought for this student; nothing else ever does.
        TikuActs.ORDER_STATUS.put(UserAccount.getInstance().getStudentId() + "",
                Collections.singletonMap(702, "3"));
        final TikuHost host = TikuHost.show(new VipFragment());
        final ListView list = (ListView) host.findViewById(R.id.gen_empty_data_container);
        await("the papers", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getChildCount() == 2;
            }
        });
        View open = list.getChildAt(0), bought = list.getChildAt(1);
        assertEquals("全真模拟卷一", text(open, R.id.tv_paper_name));
        assertEquals("￥19.9", text(open, R.id.tv_paper_price));
        assertEquals(View.GONE, open.findViewById(R.id.btn_order).getVisibility());
        assertEquals(View.GONE, bought.findViewById(R.id.tv_paper_price).getVisibility());

        // The unbought paper shows its detail sheet; paying hands over to the host's payment and opens nothing.
        final View sheet = host.findViewById(R.id.rl_pay_detail);
        list.performItemClick(open, 0, 0);
        await("the detail sheet", new Callable<Boolean>() {
            public Boolean call() {
                return sheet.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("全真模拟卷一（共5题）", text(sheet, R.id.tv_title));
        assertEquals("2026全真模拟卷", text(sheet, R.id.tv_paper_name));
        assertEquals("￥19.9", text(sheet, R.id.tv_price));
        host.findViewById(R.id.btn_pay).performClick();
        assertEquals(View.GONE, sheet.getVisibility());
        assertEquals(Collections.singletonList((short) 103), host.events);

        bought.findViewById(R.id.btn_order).performClick();
        assertEquals(Arrays.asList((short) 103, (short) 131), host.events);
        assertEquals(702, ExamState.getInstance().blankCount);
    }

    @Test
    public void aPaperIsPurchasedOnlyForOrderStatus3Or4() throws Exception {
        for (String status : new String[] { "3", "4" }) {
            assertTrue(Paper.fromJson(new JSONObject().put("orderstatus", status)).purchased);
        }
        for (String status : new String[] { "", "0", "1", "2", "5", "34" }) {
            assertFalse(status, Paper.fromJson(new JSONObject().put("orderstatus", status)).purchased);
        }
        assertFalse(Paper.fromJson(new JSONObject().put("paper_id", 701)).purchased);
    }
}
