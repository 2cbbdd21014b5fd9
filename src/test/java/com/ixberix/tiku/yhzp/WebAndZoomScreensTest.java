/*
 * Robolectric tests that start the web screen, the sign-in rules dialog and the image zoom screen
 * straight from a bare FragmentActivity host rather than through App. Each test calls a static
 * starter on the host, takes the intent it recorded, and builds the target activity from that
 * intent. The web checks go through the platform WebView held inside the tencent WebView, whose
 * shadow records loaded URLs and registered JavaScript interfaces. The zoom test polls for the
 * image load, then sends a tap.
 */
package com.ixberix.tiku.yhzp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.config.ApiUrls;
import com.belrefen.util.ui.zoom.PhotoView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.time.Duration;

import backend.Backend;


/** The web screen that banner and letter links open, with its JavaScript bridge, and the image zoom screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebAndZoomScreensTest {

    /**
     * Started once for the class as a ClassRule, so one Backend serves all four tests.
     */
    @ClassRule
    public static final Backend BACKEND = new Backend();

    /**
     * A host with no app screen of its own; it only records the intent a static start method sends
     * from it.
     */
    private static FragmentActivity page() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * The tencent WebView keeps a platform WebView as its first child, and only that child's
     * shadow can report URLs and bridges.
     */
    private static android.webkit.WebView inner(WebViewActivity web) {
        return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) web.findViewById(R.id.web_view)).getChildAt(0);
    }

    @Test
    public void webScreensBridgeCopiesTheWechatId() throws Exception {
        FragmentActivity home = page();
        // A banner of type 2 with a link, as the home page opens it.
        WebViewActivity.startWebViewWithAd("api.example/news/class.html", "context", "home", home);
        Intent next = shadowOf(home).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        // The bridge is fetched by the name it was registered under, "android", as page script
        // would reach it.
        Object bridge = shadowOf(inner(web)).getJavascriptInterface("android");
        Method openWechat = bridge.getClass().getMethod("openWechat", String.class);
        // setAccessible lets the reflective call succeed even when the bridge's class is not
        // public.
        openWechat.setAccessible(true);
        // The argument is a JSON string whose weChat field holds the id that must end up on the
        // clipboard.
        openWechat.invoke(bridge, "{\"weChat\":\"yhzp_kefu\"}");
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("yhzp_kefu", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The top-left button is expected to finish the screen, which isFinishing shows.
        web.findViewById(R.id.gen_btn_topleft).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void letterOpensWithItsOwnTitle() {
        FragmentActivity home = page();
        WebViewActivity.startWebViewWithTitle("http://api.example/news/signup.html", "考试报名提醒", home);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        assertEquals("考试报名提醒", ((TextView) web.findViewById(R.id.web_title)).getText().toString());
        assertEquals("http://api.example/news/signup.html", shadowOf(inner(web)).getLastLoadedUrl());
    }

    /** The sign-in screen's rules, asked for the category chosen after the app had built its URLs. */
    @Test
    public void signInRulesAreAskedForTheCurrentCategory() {
        FragmentActivity signIn = page();
        // The category is 45 when ApiUrls builds its URLs and 47 when the dialog opens, so a rule
        // URL fixed at build time would end in 45 and fail the assertion.
        UserAccount.getInstance().setPrimaryCategoryId("45");
        ApiUrls.getApiHost();
        UserAccount.getInstance().setPrimaryCategoryId("47");
        CustomDialogActivity.start(signIn, (short) 33);
        CustomDialogActivity rules = Robolectric.buildActivity(CustomDialogActivity.class,
                shadowOf(signIn).getNextStartedActivity()).setup().get();
        String url = shadowOf((android.webkit.WebView) ((com.tencent.smtt.sdk.WebView)
                rules.findViewById(R.id.dialog_registration_rule_webview)).getChildAt(0)).getLastLoadedUrl();
        // Reset before the assertion, so a failed check still leaves 45 for later tests.
        UserAccount.getInstance().setPrimaryCategoryId("45"); // the only project the backend has, for the tests after
        assertTrue(url, url.endsWith("act=getSignRule&token=YOUR_SIGN_TOKEN&projectId=47"));
    }

    @Test
    public void zoomedImageLoadsAndASingleTapClosesIt() throws Exception {
        FragmentActivity question = page();
        ZoomImageActivity.startZoomImage(question, "http://api.example/img/q1.png");
        ZoomImageActivity zoom = Robolectric.buildActivity(ZoomImageActivity.class,
                shadowOf(question).getNextStartedActivity()).setup().get();
        PhotoView photo = (PhotoView) zoom.findViewById(R.id.zoom_img);
        // Polls up to 100 times, 50 ms of real time apart, about 5 s in all, idling the main
        // looper so the image load's callback is delivered.
        for (int i = 0; i < 100 && photo.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(photo.getDrawable());

        long t = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // The screen is still open right after the up event; it finishes only once the looper's
        // clock has moved 500 ms, so the single tap takes effect after a delay.
        assertFalse(zoom.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(zoom.isFinishing());
    }
}
