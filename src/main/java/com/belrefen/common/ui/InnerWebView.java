/*
 * Web view whose loadHtml renders a string as HTML with the API host as its base URL, so relative
 * references in the markup load from that host.
 */
package com.belrefen.common.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.belrefen.common.config.ApiUrls;
import com.tencent.smtt.sdk.WebView;

/**
 * In-app web view that shows HTML snippets from the server; relative links and pictures in them
 * resolve against the API host.
 */
public class InnerWebView extends WebView {

    /** API host without the trailing slash */
    protected String baseUrl = ApiUrls.getApiHost().replaceAll("/+$", "");

    public InnerWebView(Context context) {
        super(context);
    }

    public InnerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InnerWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows an HTML document or fragment.
     */
    public void loadHtml(String html) {
        // baseUrl is set by the field initializer, which runs in every constructor right after the
        // superclass constructor returns.
        loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
    }
}
