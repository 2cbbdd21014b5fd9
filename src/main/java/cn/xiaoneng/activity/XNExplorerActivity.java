/*
 * Opens the link from the "urlintextmsg" extra in a WebView, with the raw link shown as the title
 * and a back button that closes the screen.
 */
package cn.xiaoneng.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.xiaoneng.xnchatui.R;

/**
 * Shows the web page of a link tapped in the chat (extra "urlintextmsg").
 */
public class XNExplorerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xn_explorer_activity);
		String url = getIntent().getStringExtra("urlintextmsg");
		((TextView) findViewById(R.id.xn_explorer_title)).setText(url);
		findViewById(R.id.xn_explorer_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView web = (WebView) findViewById(R.id.xn_explorer_web);
		// Setting a WebViewClient keeps page navigation inside this WebView instead of handing it
		// to another browser app.
		web.setWebViewClient(new WebViewClient());
		web.getSettings().setJavaScriptEnabled(true);
		if (url != null) {
			web.loadUrl(url.startsWith("www.") ? "http://" + url : url);
		}
	}
}
