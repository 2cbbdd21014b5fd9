// Stand-in for the Tencent X5 web SDK (com.tencent.smtt), written for this project: the browser
// callbacks the app overrides; X5 WebView calls them from an android.webkit.WebChromeClient.
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;

public class WebChromeClient {

    public void onProgressChanged(WebView view, int progress) {
    }

    public boolean onConsoleMessage(ConsoleMessage message) {
        return false;
    }
}
