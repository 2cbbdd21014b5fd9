/*
 * Hosts a single web page in a Tencent X5 WebView, together with the title bar, progress bar and
 * back handling around it, and feeds page events back into native code. Launch extras from the
 * static starters are read once in onCreate and held in fields for the WebView callbacks, the
 * JavaScript bridge and share() to read later. Page JavaScript calls the "android" bridge, which
 * passes JSON to onEvent under codes 85 to 88; onEvent copies a WeChat id, records button taps, or
 * stores the page title and share data. The advReported flag is shared by onPageFinished and event
 * 88 so that an ad click is reported at most once per screen. When sort is 3, onResume and onPause
 * time each visible stretch as study time.
 */
package com.ixberix.tiku.yhzp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.framework.TitleButtons;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.stat.DefaultUmengStats;
import com.belrefen.common.stat.FileUtils;
import com.belrefen.common.stat.SensorsTracker;
import com.belrefen.common.stat.StudyRecord;
import com.belrefen.common.stat.ToastUtil;
import com.belrefen.common.stat.UmengStats;
import com.belrefen.util.ClipboardUtil;
import com.belrefen.util.ui.listener.CalendarListener;
import com.mob.MobSDK;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;

import org.json.JSONObject;

/**
 * 网页展示
 *
 */
public final class WebViewActivity extends Activity implements View.OnClickListener, CalendarListener {

    private WebView webView;
    private RelativeLayout titleBar;
    private ProgressBar progressBar;
    private TextView titleText;
    private ImageView backButton;
    private String url;
    private String title;
    private String shareTitle;
    private String shareContent;
    private String shareUrl;
    private String shareImageUrl;
    /**
     * Value 1 also makes shouldOverrideUrlLoading let the WebView follow ordinary links itself,
     * and sets the clickable and encoding options in onCreate.
     */
    private byte pageType;//0 显示标题栏  其他 隐藏标题栏
    /**
     * Set only from the "sort" extra; no starter in this class sets it, so it stays 0 unless
     * another caller adds it.
     */
    private byte sort;//3 记录学习时长
    private String advType;//广告类型
    private String advFrom;//广告来源
    /**
     * Written by both onPageFinished and event 88; whichever runs first sends the report and
     * blocks the other.
     */
    private boolean advReported;//广告已统计
    /**
     * Start of the current visible stretch; only set when sort is 3.
     */
    private long startTime;

    public final static void startWebView(String url, Activity activity) {
        startWebViewWithTitle(url, null, activity);
    }

    public final static void startWebViewWithTitle(String url, String title, Activity activity) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.setClass(activity, WebViewActivity.class);
        activity.startActivity(intent);
    }
    /**
     * Stores the ad type and source under the keys onCreate reads back; no title is passed, so the
     * page's own title is shown and reported.
     */
    public final static void startWebViewWithAd(String url, String avdType, String advFrom, Activity activity) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("shenCeAdvType", avdType);
        intent.putExtra("shenCeAdaFrom", advFrom);
        intent.setClass(activity, WebViewActivity.class);
        activity.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_webview);

        // Without a network the screen closes before webView is assigned, which is why
        // onBackPressed, onClick and onDestroy check it for null.
        if (!CommonUtils.isNetworkAvailable((Context) this)) {
            new ToastUtil(this).showToast(R.string.gen_network_error);
            finish();
            return;
        }

        advReported = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The title_gen view is given the status bar's height, so the title bar sits below the
            // system bar.
            findViewById(R.id.title_gen).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }

        View web_view = findViewById(R.id.web_view);
        web_view.setOverScrollMode(View.OVER_SCROLL_NEVER);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        pageType = intent.getByteExtra("type", (byte) 0);
        sort = intent.getByteExtra("sort", (byte) 0);

        advType = intent.getStringExtra("shenCeAdvType");
        advFrom = intent.getStringExtra("shenCeAdaFrom");

        titleBar = (RelativeLayout) findViewById(R.id.web_titlebar);
        titleText = (TextView) findViewById(R.id.web_title);
        backButton = (ImageView) findViewById(R.id.gen_btn_topleft);
        backButton.setOnClickListener(this);

        if (pageType == 0) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }

        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.web_progress_bar);

        webView.removeJavascriptInterface("searchBoxJavaBredge_");
        JsBridge jsBridge = new JsBridge(this);
        webView.addJavascriptInterface(jsBridge, "android");
        WebSettings settings = webView.getSettings();

        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        if (pageType == 1) {
            webView.setClickable(false);
            webView.setAddStatesFromChildren(false);
            settings.setDefaultTextEncodingName("utf-8");
        }

        webView.setWebViewClient(new PageViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());

        if (TextUtils.isEmpty(url)) {
            url = "http://www.learning-site.example";
        } else {
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
        }

        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }

        //分享微店 添加右上角分享
        if (url.contains("active/jjqrcode/1")) {
            View shareView = TitleButtons.createTextButton(this, titleBar,
                    R.string.gen_txt_share);
            shareView.setOnClickListener(this);
        }
        webView.loadUrl(url);
    }

    /*********************************
     * 网页进度回调
     *********************************/
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // The bar is hidden at exactly 100 and shown again for any lower value, so a new load
            // brings it back.
            if (progress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
            }
        }
    }

    /*********************************
     * 网页访问处理
     *********************************/

    private class PageViewClient extends WebViewClient {

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = true;
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                        .parse(url));
                startActivity(intent);
            } else if (url.endsWith(".apk")
                    || url.endsWith(".rar")
                    || url.endsWith(".zip")) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                startActivity(intent);
            } else if (pageType == 1) {
                result = false;
            } else {
                if (url.startsWith("http://")
                        || url.startsWith("https://")) {
                    view.loadUrl(url);
                }
            }
            return result;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // This checks the field holding the start url, not the url just finished, so the
            // choice holds for every later page in the same screen.
            if (WebViewActivity.this.url.contains("active/jjqrcode/1")) {
                titleText.setText("");
                //分享微店调用js方法
                view.loadUrl("javascript:window.webInfo()");
            } else if (TextUtils.isEmpty(title)) {
                titleText.setText(view.getTitle());

                if (!CommonUtils.isNullOrEmpty(advType) && !advReported) {
                    advReported = true;
                    // With an empty page title the start url stands in as the reported title.
                    if(CommonUtils.isNullOrEmpty(view.getTitle())) {
                        SensorsTracker.trackAdvClick(view.getContext(), advType, WebViewActivity.this.url, WebViewActivity.this.url, advFrom);
                    }else{
                        SensorsTracker.trackAdvClick(view.getContext(), advType, view.getTitle(), WebViewActivity.this.url, advFrom);
                    }
                }
            }
        }
    }

    @Override
    public final void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // Stays null if onCreate closed early for lack of network.
        if (webView != null) {
            webView.stopLoading();
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
            webView.destroyDrawingCache();
            webView.onPause();
            webView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saves the time since the last resume; startTime is then reset so the same stretch is not
        // counted twice.
        if (sort == 3) {
            StudyRecord.saveStats(this, UserAccount.getInstance().getStudentId(), 4, startTime);
            startTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (sort == 3) {
            startTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gen_btn_topleft:
                // The top-left button steps back through web history first and closes the screen
                // only when there is none left, the same as the system back key.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            // The share button only runs share(), which uses whatever share data event 88 has
            // stored by then.
            case R.id.gen_btn_topright:
                share();
                break;
            default:
                break;
        }
    }


    /**
     * Static so it keeps no link to the activity except through the listener passed in. Each
     * method is exposed to page JavaScript through the "android" name, drops null or empty input,
     * and forwards the JSON string under its own event code.
     */
    private static class JsBridge {
        private CalendarListener listener;

        public JsBridge(CalendarListener listener) {
            this.listener = listener;
        }

        @JavascriptInterface
        public void openWechat(String weChatJson) {
            if (listener != null && !CommonUtils.isNullOrEmpty(weChatJson)) {
                listener.onEvent((short) 85, weChatJson);
            }
        }

        @JavascriptInterface
        public void joinSingle(String teacherJson) {
            if (listener != null && !CommonUtils.isNullOrEmpty(teacherJson)) {
                listener.onEvent((short) 86, teacherJson);
            }
        }

        @JavascriptInterface
        public void joinDouble(String teacherJson) {
            if (listener != null && !CommonUtils.isNullOrEmpty(teacherJson)) {
                listener.onEvent((short) 87, teacherJson);
            }
        }

        @JavascriptInterface
        public void webInfo(String webInfoJson) {
            if (listener != null && !CommonUtils.isNullOrEmpty(webInfoJson)) {
                listener.onEvent((short) 88, webInfoJson);
            }
        }
    }

    @Override
    public void onEvent(short eventType, Object... objs) {
        switch (eventType) {
            case 85: {//加微信
                // The tap is recorded before the JSON is parsed, so it is counted even when
                // parsing fails or no id is present.
                SensorsTracker.trackActiveButton(this, "copyWechat");
                if (objs.length >= 1) {
                    String json = (String) objs[0];
                    try {
                        JSONObject obj = new JSONObject(json);
                        String weChatId = obj.optString("weChat");
                        if (!CommonUtils.isNullOrEmpty(weChatId)) {
                            UmengStats.logTypedEvent(this, "living_add_weixin", "adv");
                            ClipboardUtil.copyText(this, weChatId);
                        }
                    } catch (Exception e) {
                    }
                }
            }
            break;
            case 86: {//单科加入班级
                SensorsTracker.trackActiveButton(this, "single_subject_join");
            }
            break;
            case 87: {//双科加入班级
                SensorsTracker.trackActiveButton(this, "double_subject_join");
            }
            break;
            case 88: {//分享微店调用
                if (objs.length >= 1) {
                    String json = (String) objs[0];
                    try {
                        JSONObject obj = new JSONObject(json);
                        // optString yields "" when the key is missing, which then replaces any
                        // title given at launch.
                        title = obj.optString("webTitle");
                        JSONObject shareInfo = obj.optJSONObject("shareInfo");
                        // Without a shareInfo object, share() falls back to the url and the
                        // default texts.
                        if (shareInfo != null) {
                            shareTitle = shareInfo.optString("shareTitle");
                            shareContent = shareInfo.optString("shareContent");
                            shareUrl = shareInfo.optString("shareURL");
                            shareImageUrl = shareInfo.optString("shareImgURL");
                        }

                        //神策
                        if (!CommonUtils.isNullOrEmpty(advType) && !advReported) {
                            advReported = true;
                            if(TextUtils.isEmpty(title)) {
                                SensorsTracker.trackAdvClick(this, advType, url, url, advFrom);
                            }else {
                                SensorsTracker.trackAdvClick(this, advType, title, url, advFrom);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
            default:
                break;
        }
    }

    /**
     * If the page gave no share url, the page url is used, and share() returns without doing
     * anything if both are empty. A missing title or content replaces both with the default texts,
     * so the two always come from the same source.
     */
    private void share() {
        if (CommonUtils.isNullOrEmpty(shareUrl)) {
            shareUrl = url;
        }
        if (CommonUtils.isNullOrEmpty(shareUrl)) {
            return;
        }
        if (CommonUtils.isNullOrEmpty(shareContent) || CommonUtils.isNullOrEmpty(shareTitle)) {
            Resources resources = getResources();
            shareContent = resources.getString(R.string.share_ads_content);
            shareTitle = resources.getString(R.string.share_ads_title);
        }

        MobSDK.init(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // When the page gave no image url, a cached icon file is passed as the image path.
        if (CommonUtils.isNullOrEmpty(shareImageUrl)) {
            //如果shareImage为空，使用本地缓存目录 img/app_icon.png
            File iconFile = new File(FileUtils.getAnyCacheDir(this, "img"), "app_icon.png");
            String path = iconFile.getAbsolutePath();
            oks.setImagePath(path);
        }

        // 标题
        oks.setTitle(shareTitle);
        // 标题链接
        oks.setTitleUrl(shareUrl);
        // 分享文本
        oks.setText(shareContent);
        oks.setUrl(shareUrl);
        // 评论
        oks.setComment("");
        // 网站名称
        oks.setSite(getString(R.string.app_name));
        // 网站地址
        oks.setSiteUrl(shareUrl);
        oks.show(this);

        //友盟
        DefaultUmengStats.logTypedEvent(this, "share_total", "web_ads");
    }

    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the resource does not exist, so the height stays 0.
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
