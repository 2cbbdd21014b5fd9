// Stand-in for the Tencent X5 web SDK (com.tencent.smtt), written for this project: the page
// callbacks the app overrides; X5 WebView calls them from an android.webkit.WebViewClient.
package com.tencent.smtt.sdk;

public class WebViewClient {

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onLoadResource(WebView view, String url) {
    }
}
