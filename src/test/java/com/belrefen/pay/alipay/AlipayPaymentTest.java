/*
 * Pays one order three times through AlipayClient, each time after fetching its keys with
 * AlipayKeyTask. The static PayTask.answer decides what the SDK returns. The test is the
 * PayCallback: it records each result, and each change of the loading dialog, in order. pay keeps
 * idling the main looper until a result arrives. status then asks the backend for the order's
 * state, which stays unpaid after all three answers.
 */
package com.belrefen.pay.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.belrefen.Student;
import com.belrefen.order.request.AlipayKeyTask;
import com.belrefen.order.request.OrderDetailTask;
import com.belrefen.order.request.OrderListTask;
import com.belrefen.pay.order.OrderInfo;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/**
 * The native Alipay path: the keys come encrypted from the server, the client signs the order and the SDK answers.
 * The Alipay stand-in answers cancelled; whatever the SDK answers, the order stays unpaid at the backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlipayPaymentTest implements PayClient.PayCallback {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    private final List<Integer> results = new ArrayList<>();
    private final List<Boolean> loading = new ArrayList<>();

    @After
    public void logout() {
        // PayTask.answer is static and outlives a test, so it is set back to the cancelled answer
        // after each one.
        PayTask.answer = "resultStatus={6001};memo={操作已经取消。};result={}";
        Student.logout();
    }

    @Override
    public void onPayResult(int result) {
        results.add(result);
    }

    @Override
    public void onLoadingStateChanged(boolean showDialog) {
        loading.add(showDialog);
    }

    /** Fetches the order's keys and pays it through AlipayClient, as PayWebFragment does; returns the pay result. */
    private int pay(Student s, OrderInfo order) throws Exception {
        // The keys are fetched for this order id, and category must be 0 before they are used.
        AlipayKeyTask keys = s.run(new AlipayKeyTask(s, (short) 13, order.orderId));
        assertEquals(0, s.category());
        assertEquals("2088000000000000", keys.partner);
        assertEquals("pay@example.com", keys.seller);
        PayClient client = new AlipayClient(Robolectric.buildActivity(Activity.class).setup().get());
        // The keys must be set before pay is called, because the client signs the order with them.
        client.setKeys(keys.partner, keys.seller, keys.rsaPrivate);
        // Results are cleared so that each call returns only its own result.
        results.clear();
        client.pay(order.courseName, order.courseName, order.payPrice + "", order.orderId, this);
        // The loop idles the main looper every 20 ms for up to 10 s. The size check then catches
        // both a missing callback and a repeated one.
        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, results.size());
        return results.get(0);
    }

    private static int status(Student s, OrderInfo order) throws Exception {
        return s.run(new OrderDetailTask(s, (short) 11, order, true)).getPayInfo().orderStatus;
    }

    @Test
    public void theSdkAnswerSetsTheResultAndTheOrderStaysUnpaid() throws Exception {
        Student s = Student.login();
        OrderInfo order = s.run(new OrderListTask(s, 1, (short) 3840)).getPayInfos().get(0);

        // The answers map to results as follows: resultStatus 6001 gives 2, 9000 gives 0, and 8000
        // gives 1.
        assertEquals(2, pay(s, order));
        // loading is never cleared, so its first entry is the first pay showing the dialog and its
        // last is the last pay hiding it.
        assertTrue(loading.get(0));
        assertFalse(loading.get(loading.size() - 1));
        PayTask.answer = "resultStatus={9000};memo={};result={}";
        assertEquals(0, pay(s, order));
        PayTask.answer = "resultStatus={8000};memo={};result={}";
        assertEquals(1, pay(s, order));
        // Even after the 9000 answer, the backend still reports status 1, because the SDK's answer
        // alone does not change the order.
        assertEquals(1, status(s, order));
    }
}
