/*
 * Drives the whole app under Robolectric against the server of the Backend class rule. Each test
 * starts at App.home and reaches the order screens through OrderActivity.start. It then taps by
 * visible text or view id, and waits with App.await for a fragment or App.until for a polled
 * condition before it reads a view, a toast or a dialog. courseOrders is the shared path to the
 * course tab. tapAlipayLink is public so that other tests can use the same step to leave the shop
 * page.
 */
package com.belrefen.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.common.ui.SwipeRefreshLayout;
import com.ixberix.tiku.yhzp.App;
import com.ixberix.tiku.yhzp.OrderActivity;
import com.ixberix.tiku.yhzp.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.Backend;

/** My orders, an order's detail and paying it, in the running app. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /**
     * JUnit builds one Backend for the whole class, starting it before the first test and stopping
     * it after the last, so every test here talks to the same server.
     */
    @ClassRule
    public static final Backend BACKEND = new Backend();

    /**
     * The course orders of a new student, opened from the home screen by the call the drawer menu's "我的订单" makes
     * (SlideMenuFragment:148): no screen the app shows holds that menu or any other way to the orders.
     */
    private static App courseOrders() throws Exception {
        App app = App.home();
        // The short cast matches the parameter type of start; the front activity is the one that
        // launches the order screen.
        OrderActivity.start(app.front(), (short) 3);
        app.await("OrderListFragment");
        // The list fragment must be in front before the tab text can be found; the tap switches to
        // the course tab, which the other tests read under R.id.pay_ke.
        app.tap("课程订单");
        return app;
    }

    /** The user taps the shop page's Alipay link: the test reads the page from the stand-in and hands the link on. */
    public static void tapAlipayLink(App app) throws Exception {
        WebView web = (WebView) app.front().findViewById(R.id.web_view);
        // Robolectric's WebView loads nothing, so the test opens the last URL the app handed it
        // and reads the HTML itself.
        InputStream page = new URL(shadowOf(web).getLastLoadedUrl()).openStream();
        // With \A as the delimiter, next() returns the whole stream as one token. Because the
        // leading .* is greedy, a page with two href attributes yields the second one. A page with
        // no href is passed on whole and unchanged.
        String link = new Scanner(page, "UTF-8").useDelimiter("\\A").next().replaceAll("(?s).*href=\"([^\"]*)\".*", "$1");
        // Calling the client's shouldOverrideUrlLoading runs the app's own handling of the link,
        // just as a tap on it in a real WebView would.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
    }

    @Test
    public void payingAnUnpaidOrderEndsCancelledAndItsDetailStillSaysUnpaid() throws Exception {
        final App app = courseOrders();
        app.tap("去支付");
        app.await("PayWebFragment");
        tapAlipayLink(app);
        // The pay path ends asynchronously, so the test polls for the 支付失败 toast instead of
        // reading it once.
        app.until("the pay result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "支付失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The top-left title button leads back from the pay page to the order list.
        app.tap(R.id.gen_btn_topleft);
        app.await("OrderListFragment");
        // the unpaid order's row, below the list's header (App.tap would click the list item, not the row's own listener)
        ((ListView) app.front().findViewById(R.id.pay_ke).findViewById(R.id.gen_empty_data_container)).getChildAt(1).performClick();
        app.await("OrderDetailFragment");
        // The detail arrives asynchronously, so the status is polled. The price is read only once
        // the status shows, which means the reply has been bound.
        app.until("the order's detail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "待支付".equals(app.text(R.id.od_tv_status));
            }
        });
        assertEquals("¥199.00", app.text(R.id.od_tv_pay_price));
    }

    /**
     * My coupons, opened from the home screen by OrderActivity's start with KEY 8, as the order list is above: no code
     * of the app opens that key. The one load holds the seed's unused, used and expired coupon, one for each tab.
     */
    @Test
    public void eachCouponTabShowsItsOwnCouponsFromTheOneLoad() throws Exception {
        App app = App.home();
        OrderActivity.start(app.front(), (short) 8);
        app.await("MyCouponFragment");
        app.shows(R.id.op_tv_coupon_price, "50");
        // Each tab shows only coupons of its own kind, so the first row's price follows the tab:
        // 50 on the first tab, 20 after 已使用, 30 after 已过期.
        app.tap("已使用");
        app.shows(R.id.op_tv_coupon_price, "20");
        app.tap("已过期");
        app.shows(R.id.op_tv_coupon_price, "30");
    }

    /** A pull up past the last course order asks for page 2, which the stand-in answers empty. */
    @Test
    public void pullingUpForAnEmptyNextPageKeepsTheLoadedCourseOrdersShown() throws Exception {
        App app = courseOrders();
        View tab = app.front().findViewById(R.id.pay_ke);
        final SwipeRefreshLayout layout = (SwipeRefreshLayout) tab.findViewById(R.id.gen_empty_refresh_layout);
        final ListView list = (ListView) tab.findViewById(R.id.gen_empty_data_container);
        // loaded must hold both before and after the pull. An empty page 2 leaves the count at 3,
        // so only the refreshing flag tells a finished load from one still running.
        Callable<Boolean> loaded = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == 3 && !layout.isRefreshing(); // the header and the seed's two orders
            }
        };
        app.until("the course orders", loaded);
        // The drag starts at y=400 and rises 30 px in each of ten 16 ms steps, ending at y=100
        // (300 px in all). x stays at 100, so the gesture is purely vertical.
        long t = 0;
        layout.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, t += 16, MotionEvent.ACTION_MOVE, 100, 400 - 30 * i, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(0, t + 16, MotionEvent.ACTION_UP, 100, 100, 0));
        // The layout must be refreshing right after ACTION_UP. Otherwise the next wait would pass
        // at once, before any request for page 2 went out.
        assertTrue(layout.isRefreshing());
        app.until("the empty next page", loaded);
        // The empty-data layout must stay hidden: an empty next page is not an empty list.
        assertEquals(View.GONE, tab.findViewById(R.id.gen_empty_layout).getVisibility());
        assertTrue(list.findViewById(R.id.pay_ke_btn_pay).isShown()); // 去支付 of the unpaid order
    }

    @Test
    public void thePaidOrdersHotlineAsksAndCallsTheNumber() throws Exception {
        App app = courseOrders();
        // 联系客服 opens a confirm dialog, and 呼叫 confirms it. The dialog is still the latest one
        // afterward, so its message can be read.
        app.tap("联系客服");
        app.tap("呼叫");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("拨打客服热线 400-000-0000 ？", ((TextView) dialog.findViewById(R.id.dialog_msg_text)).getText().toString());
        // peekNextStartedActivity reads the started intent without consuming it. ACTION_CALL
        // places the call directly rather than opening the dialer.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());
    }
}
