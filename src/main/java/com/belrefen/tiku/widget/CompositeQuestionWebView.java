/*
 * Reuses QuestionWebView's template loading, then installs its own WebViewClient. That client
 * keeps every link inside the current page and, when readOnly is set, calls the page's
 * setEditable(0) once loading finishes.
 */
package com.belrefen.tiku.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class CompositeQuestionWebView extends QuestionWebView {
    public CompositeQuestionWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadTemplate(context);
    }

    @Override
    protected void loadTemplate(Context context) {
        super.loadTemplate(context);
        setWebViewClient(new EditableWebViewClient());
    }

    private class EditableWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true marks the URL as handled, so no navigation away from the template
            // happens.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // readOnly is inherited from QuestionWebView. The script runs only after the page has
            // loaded, so the page's function exists by then.
            if (readOnly) {
                loadUrl("javascript: setEditable(0);");
            }
        }
    }

}
