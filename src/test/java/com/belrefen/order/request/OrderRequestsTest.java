/*
 * Runs the order request tasks directly through a logged-in Student against the Backend server.
 * Each test checks the parsed result and s.category(), which is read after each run. Here it is 0
 * after a request that went through, 4096 after the refused second cancel, and 8192 after the list
 * request with an expired login. In the first test the steps depend on each other: it cancels the
 * unpaid order and then checks that the list, the detail and a second cancel all see the change.
 */
package com.belrefen.order.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belrefen.Student;
import com.belrefen.account.model.UserAccount;
import com.belrefen.order.model.CompletedOrder;
import com.belrefen.order.model.PaperInfo;
import com.belrefen.pay.order.OrderInfo;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.TikuActs;


/** My orders: the course list, an order's detail, cancelling, and the paper orders, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OrderRequestsTest {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    @After
    public void logout() {
        Student.logout();
    }

    @Test
    public void anUnpaidOrderShowsInDetailAndOnceCancelledStaysCancelled() throws Exception {
        Student s = Student.login();
        List<OrderInfo> orders = s.run(new OrderListTask(s, 1, (short) 3840)).getPayInfos();
        assertEquals(2, orders.size());
        // The test relies on the server listing the unpaid order (status 1) first.
        OrderInfo unpaid = orders.get(0);
        assertEquals(1, unpaid.orderStatus);
        assertEquals("31", unpaid.rid);

        OrderDetailTask detail = s.run(new OrderDetailTask(s, (short) 11, unpaid, true));
        assertEquals(0, s.category());
        assertEquals(unpaid.orderId, detail.getPayInfo().orderId);
        // The detail reports 299.00 for price, while the row and the detail screen show a pay
        // price of 199.00, so the two are separate fields.
        assertEquals("299.00", detail.getPayInfo().price);
        assertEquals("2026-12-01 10:00:00", detail.getPayInfo().orderTime);

        // After one cancel, both a fresh list and a fresh detail report status 0.
        s.run(new CancelOrderTask(s, unpaid, (short) 3841));
        assertEquals(0, s.category());
        assertEquals(0, s.run(new OrderListTask(s, 1, (short) 3840)).getPayInfos().get(0).orderStatus);
        assertEquals(0, s.run(new OrderDetailTask(s, (short) 11, unpaid, true)).getPayInfo().orderStatus);

        // The second cancel of the same order returns normally with category 4096 and the server's
        // message, rather than throwing.
        CancelOrderTask again = s.run(new CancelOrderTask(s, unpaid, (short) 3841));
        assertEquals(4096, s.category());
        assertEquals("该订单不能取消", again.message);
    }

    @Test
    public void anExpiredLoginGetsNoOrders() throws Exception {
        Student s = Student.login();
        // s keeps its old session after the logout, so the request still goes out and is refused:
        // the list comes back null, not empty.
        Student.logout();
        assertNull(s.run(new OrderListTask(s, 1, (short) 3840)).getPayInfos());
        assertEquals(8192, s.category());
    }

    @Test
    public void paperOrdersCarryTheirPapersWithTheRecordIdInTheTypeSlot() throws Exception {
        Student s = Student.login();
        // only the test marks the order's papers bought; the stand-in lists no paper nobody paid for
        Map<Integer, String> bought = new HashMap<>();
        bought.put(701, "3");
        bought.put(702, "4");
        TikuActs.ORDER_STATUS.put(UserAccount.getInstance().getStudentId() + "", bought);
        CompleteOrderTask task = s.run(new CompleteOrderTask(s, (short) 3842, 1));
        // 100 is the status the task reports for this successful reply.
        assertEquals(100, task.status);
        CompletedOrder order = task.completeOrders.get(0);
        assertEquals("2026全真模拟卷", order.getTitle());
        assertEquals(29.0, order.getPayPrice(), 0);
        PaperInfo undone = order.getPapers().get(0);
        assertEquals(701, undone.getPaperId());
        // -1 is the status of the paper not yet done.
        assertEquals(-1, undone.getStatus());
        // CompleteOrderTask stores pdid, the record id OrderListFragment hands on
        assertEquals(9702, order.getPapers().get(1).getPdid());
    }
}
