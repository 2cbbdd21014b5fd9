/*
 * Binds rows of KeOrderAdapter and OrderExpandAdapter from real replies of the Backend server,
 * with the test itself as the listener. onEvent and onControlEvent both append a code and one
 * payload to events, so a test can click buttons and then check codes and payloads in click order.
 * The data comes from running OrderListTask or CompleteOrderTask through a logged-in Student. The
 * @After logout keeps one test's session out of the next.
 */
package com.belrefen.order.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrefen.Student;
import com.belrefen.account.model.UserAccount;
import com.belrefen.order.model.CompletedOrder;
import com.belrefen.order.request.CompleteOrderTask;
import com.belrefen.order.request.OrderListTask;
import com.belrefen.pay.order.OrderInfo;
import com.belrefen.util.ui.listener.CalendarListener;
import com.belrefen.util.ui.listener.ControlListener;
import com.ixberix.tiku.yhzp.R;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.TikuActs;


/** The rows of my orders as the list adapters bind them: which actions each order or paper offers and what they send. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OrderRowsTest implements CalendarListener, ControlListener {

    @ClassRule
    public static final Backend BACKEND = new Backend();
    /**
     * Each entry is {code, payload}: a short code with the first parameter from onEvent, or an int
     * code with the view's tag from onControlEvent.
     */
    private final List<Object[]> events = new ArrayList<>();
    /**
     * JUnit makes a new instance for each test, so this is built at most once per test and shared
     * by all its rows.
     */
    private FrameLayout parent;

    @After
    public void logout() {
        Student.logout();
    }

    @Override
    public void onEvent(short code, Object... params) {
        // Only the first parameter is kept, and null is recorded when there is none.
        events.add(new Object[]{code, params.length > 0 ? params[0] : null});
    }

    @Override
    public void onControlEvent(View v, int code) {
        events.add(new Object[]{code, v.getTag()});
    }

    private View row(KeOrderAdapter adapter, int position) {
        // Inflating a row needs a parent with a real Context; a set-up Activity provides one.
        if (parent == null) {
            parent = new FrameLayout(Robolectric.buildActivity(Activity.class).setup().get());
        }
        // No convertView is passed, so the adapter has to build each row itself.
        return adapter.getView(position, null, parent);
    }

    @Test
    public void courseOrdersOfferPayAndCancelOnlyWhileUnpaid() throws Exception {
        Student s = Student.login();
        // Page 1 of the course list, which the server returns as the unpaid order first and the
        // paid one second.
        List<OrderInfo> orders = s.run(new OrderListTask(s, 1, (short) 3840)).getPayInfos();
        KeOrderAdapter adapter = new KeOrderAdapter(this);
        adapter.appendItems(orders);

        View unpaid = row(adapter, 0);
        assertEquals("待支付", ((TextView) unpaid.findViewById(R.id.pay_ke_tv_status)).getText().toString());
        assertEquals("¥199.00", ((TextView) unpaid.findViewById(R.id.pay_ke_tv_price)).getText().toString());
        // The unpaid row hides the call button. The paid row below hides pay instead.
        assertEquals(View.GONE, unpaid.findViewById(R.id.pay_ke_btn_call).getVisibility());
        unpaid.findViewById(R.id.pay_ke_btn_pay).performClick();
        unpaid.findViewById(R.id.pay_ke_btn_cancel).performClick();
        unpaid.performClick();
        View paid = row(adapter, 1);
        assertEquals(View.GONE, paid.findViewById(R.id.pay_ke_btn_pay).getVisibility());
        paid.findViewById(R.id.pay_ke_btn_call).performClick();
        // The four clicks give four events in click order: pay 252 with the order itself as
        // payload, cancel 251, the whole row 253, and the paid row's call 250.
        assertEquals(4, events.size());
        assertEquals((short) 252, events.get(0)[0]);
        assertSame(orders.get(0), events.get(0)[1]);
        assertEquals((short) 251, events.get(1)[0]);
        assertEquals((short) 253, events.get(2)[0]);
        assertEquals((short) 250, events.get(3)[0]);
    }

    @Test
    public void paperRowsOfferDoingAnUndonePaperAndTheRecordOfADoneOne() throws Exception {
        Student s = Student.login();
        // only the test marks the order's papers bought; the stand-in lists no paper nobody paid for
        Map<Integer, String> bought = new HashMap<>();
        // Papers 701 and 702 get order status 3 and 4, the two strings Paper.fromJson counts as
        // bought.
        bought.put(701, "3");
        bought.put(702, "4");
        // The key is the logged-in student's id as a string, so the entry applies only to this
        // student.
        TikuActs.ORDER_STATUS.put(UserAccount.getInstance().getStudentId() + "", bought);
        List<CompletedOrder> groups = s.run(new CompleteOrderTask(s, (short) 3842, 1)).completeOrders;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OrderExpandAdapter adapter = new OrderExpandAdapter(activity, this);
        adapter.addGroups(groups);
        FrameLayout parent = new FrameLayout(activity);

        // The group shows the order's title and hides its action group; the order's two papers are
        // its children.
        View group = adapter.getGroupView(0, true, null, parent);
        assertEquals("2026全真模拟卷", ((TextView) group.findViewById(R.id.od_tv_title)).getText().toString());
        assertEquals(View.GONE, group.findViewById(R.id.od_action_group).getVisibility());
        assertEquals(2, adapter.getChildrenCount(0));

        View undone = adapter.getChildView(0, 0, false, null, parent);
        // The first paper is undone and offers only do. The second is done and offers redo and
        // record, but not do.
        assertEquals(View.GONE, undone.findViewById(R.id.od_btn_record).getVisibility());
        undone.findViewById(R.id.od_btn_do).performClick();
        View done = adapter.getChildView(0, 1, true, null, parent);
        assertEquals(View.GONE, done.findViewById(R.id.od_btn_do).getVisibility());
        done.findViewById(R.id.od_btn_redo).performClick();
        done.findViewById(R.id.od_btn_record).performClick();

        // Do on the first paper gives code 1 with that paper, redo on the second gives 4 with it,
        // and record gives 2.
        assertEquals(1, events.get(0)[0]);
        assertSame(groups.get(0).getPapers().get(0), events.get(0)[1]);
        assertEquals(4, events.get(1)[0]);
        assertSame(groups.get(0).getPapers().get(1), events.get(1)[1]);
        assertEquals(2, events.get(2)[0]);
    }
}
