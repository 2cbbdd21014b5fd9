/*
 * Shows a payment page in a WebView and, when the page heads to the Alipay gateway, hands over to
 * the native Alipay client. onResult chains two requests. An OrderDetailTask with code 11
 * refreshes the pending order's price, and its success starts an AlipayKeyTask with code 13. That
 * task's success passes the keys and order data to AlipayClient, whose outcome arrives in
 * onPayResult. The pending order comes from OrderPayManager and is cleared when the user leaves
 * through interceptBack.
 */
package com.belrefen.order.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cmb.pb.util.CMBKeyboardFunc;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.framework.TitleBarFragment;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.stat.UmengStats;
import com.belrefen.order.adapter.OrderPayManager;
import com.belrefen.order.request.AlipayKeyTask;
import com.belrefen.order.request.OrderDetailTask;
import com.belrefen.pay.alipay.AlipayClient;
import com.belrefen.pay.alipay.PayClient;
import com.belrefen.pay.order.OrderInfo;
import com.belrefen.util.AppState;
import com.belrefen.util.net.ResultCallback;
import com.ixberix.tiku.yhzp.AccountActivity;
import com.ixberix.tiku.yhzp.R;

/**
 * 描述:支付宝
 */
public class PayWebFragment extends TitleBarFragment implements PayClient.PayCallback,
        ResultCallback {
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Both branches erase every WebView cookie in the app, not only this page's. Lollipop and
     * later remove them and flush. Older versions create the CookieSyncManager before removing and
     * then sync.
     */
    @SuppressLint("NewApi")
    private void clearCookies() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(getActivity().getApplicationContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieSyncMngr.sync();
        }
    }

    @Override
    public void onInit() {
        super.onInit();

        // The order to pay must be placed in OrderPayManager before this fragment starts. If there
        // is none, the activity closes at once.
        payInfo = OrderPayManager.getInstance().pendingOrder;
        if (payInfo == null) {
            finishActivity();
            return;
        }

        createBackButton();
        webView = (WebView) titleBar.findViewById(R.id.web_view);
        progressBar = (ProgressBar) titleBar
                .findViewById(R.id.web_progress_bar);
        // Removes that injected interface before any page is loaded.
        webView.removeJavascriptInterface("searchBoxJavaBredge_");

        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true in the two handled cases stops the WebView from loading the URL
                // itself. Any other URL returns false and loads normally.
                if (new CMBKeyboardFunc(getActivity()).HandleUrlCall(view, url)) {
                    // When the keyboard helper handles the URL, the same three recordTime calls
                    // are made as after a successful payment.
                    AppState.getInstance().recordTime(0, false);
                    AppState.getInstance().recordTime(2, false);
                    AppState.getInstance().recordTime(1, false);
                } else if (url.startsWith("http://wappaygw.alipay.com/")) {
                    showLoading2();
                    // false makes the task update payInfo's payPrice in place instead of building
                    // a new OrderInfo.
                    detailTask = new OrderDetailTask(PayWebFragment.this,
                            (short) 11, payInfo, false);
                    detailTask.start();
                } else {
                    return false;
                }

                return true;
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null) {
                    // The bar hides at 100 and shows again on the next partial value, so each new
                    // page load displays it.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        if (progressBar.getVisibility() == View.GONE) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        progressBar.setProgress(newProgress);
                    }
                }
            }
        });

        url = activity.getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            url = "http://www.edu-portal.example";
        } else {
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
        }
        setTitle(R.string.od_title);
        // Runs before the first load, so the page starts with no cookies left from earlier
        // sessions.
        clearCookies();
        webView.loadUrl(url);
    }

    @Override
    public void onLoadingStateChanged(boolean showDialog) {

    }

    private String url;

    private OrderInfo payInfo;
    /**
     * Both tasks are kept so onResult can read their message or keys. interceptBack clears
     * detailTask, so a detail result that arrives after the user has left is dropped.
     */
    private OrderDetailTask detailTask;
    private AlipayKeyTask alipayTask;

    @Override
    protected int getLayoutId() {
        return R.layout.gen_fm_webview;
    }

    @Override
    public boolean interceptBack() {
        // Clears the shared pending order, drops detailTask so a late result is ignored, and
        // destroys the WebView, so the fragment must not be used afterwards. Always returns true,
        // so onClick goes on to finish the activity.
        OrderPayManager.getInstance().pendingOrder = null;
        detailTask = null;
        CommonUtils.hideKeyboard(activity);

        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.stopLoading();
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
            webView.destroyDrawingCache();
            webView.destroy();
        }
        return true;
    }

    @Override
    public void onResult(short taskId) {
        // Splits taskId into the request code (11 or 13 here) and the result category that the
        // inner switches test.
        short code = JsonApiRequest.getCode(taskId);
        short result = JsonApiRequest.getCategory(taskId);
        switch (code) {
            case 11:
                if (detailTask == null) {
                    break;
                }

                switch (result) {
                    case 0:
                        // The loading indicator stays visible on success because the key request
                        // follows. Every other branch dismisses it.
                        alipayTask = new AlipayKeyTask(this, (short) 13, payInfo.orderId);
                        alipayTask.start();
                        break;
                    case 8192:
                        dismissLoading();
                        // For category 8192 the account is logged out and the login screen is
                        // opened before the message is shown.
                        UserAccount.getInstance().logout2(activity);
                        AccountActivity.start(activity, (short) 1);
                        showToast(detailTask.message);
                        break;
                    default:
                        dismissLoading();
                        showToast(detailTask.message);
                }
                break;

            case 13:
                if (alipayTask == null) {
                    break;
                }

                switch (result) {
                    case 0:
                        // The loading indicator stays up until onPayResult reports the outcome.
                        PayClient ali = new AlipayClient(activity);
                        ali.setKeys(alipayTask.partner, alipayTask.seller, alipayTask.rsaPrivate);
                        // The course name is used as both subject and body, and the price goes in
                        // its string form, so 12.5 becomes "12.5".
                        ali.pay(payInfo.courseName, payInfo.courseName, payInfo.payPrice + "", payInfo.orderId, this);
                        break;

                    case 4096:
                        dismissLoading();
                        showToast(alipayTask.message);
                        break;
                    case 8192:
                        dismissLoading();
                        showToast(R.string.gen_logout);
                        notifyActivity((short) 100);
                        break;
                    default:
                        dismissLoading();
                        showToast(R.string.gen_network_error);
                        break;
                }
                break;
        }
    }

    @Override
    public void onPayResult(int result) {
        // Dismisses the loading indicator for every result, including values the switch does not
        // handle.
        dismissLoading();
        switch (result) {
            case 0:
                UmengStats.logSimpleEvent(activity, "BuyCourse");
                // The price is reported in hundredths, truncated by the int cast: 12.5 gives 1250
                // and 0.5 gives 50.
                UmengStats.logEventWithValue(activity, "CourseIncome",
                        (int) (payInfo.payPrice * 100));
                AppState.getInstance().recordTime(0, false);
                AppState.getInstance().recordTime(2, false);
                AppState.getInstance().recordTime(1, false);

                showToast(getString(R.string.ke_hint_buy_success));
                // Only result 0 closes the screen. Results 1 and 2 show a message and leave the
                // user on the page.
                finishActivity();
                break;
            case 2: // 支付失败
                showToast(getString(R.string.pay_fail));
                break;
            case 1:
                showToast(getString(R.string.pay_submit));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gen_btn_topleft:
                // The top-left button leaves the same way as back: cleanup through interceptBack,
                // then finish.
                if (interceptBack()) {
                    finishActivity();
                }
                break;
        }
    }
}
