/*
 * Full-screen web page for a live session: start copies the session's show URL into the "gliveUrl"
 * extra, onCreate builds a WebView in code and loads that URL, and onDestroy releases the view.
 */
package com.ixberix.tiku.yhzp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.belrefen.glive.model.LiveInfo;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 直播间:在网页中打开直播地址
 */
public final class GliveDetailsActivity extends Activity {

    private WebView webView;

    public static void start(Activity activity, LiveInfo live) {
        Intent intent = new Intent(activity, GliveDetailsActivity.class);
        intent.putExtra("gliveUrl", live.getShowUrl());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("gliveUrl"));
    }

    @Override
    protected void onDestroy() {
        // Releases the web view; onCreate always sets webView, so it is non-null here.
        webView.destroy();
        super.onDestroy();
    }
}
