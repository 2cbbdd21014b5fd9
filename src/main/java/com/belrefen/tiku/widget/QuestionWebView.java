package com.belrefen.tiku.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import com.belrefen.common.ui.InnerWebView;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * web component for questions
 */
public class QuestionWebView extends InnerWebView {
	/**
	 * The opposite of the editable flag given to buildOptions. When true, the page is told to turn
	 * off input each time it finishes loading.
	 */
	protected boolean readOnly = false;
	private String options = "";
	private String content;
	private boolean editable;
	private String userAnswer;
	private int questionType;
	public static final String[] judgeLabels = { "对", "错" };

	private String templateHtml;
	private OnWebClickListener webClickListener;
	private DisplayMetrics metrics;

	public QuestionWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadTemplate(context);
	}

	public QuestionWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadTemplate(context);
	}

	public QuestionWebView(Context context) {
		super(context);
		loadTemplate(context);
	}

	/**
	 * Turns an answer state number into the CSS class put on an option: 1 right, 2 wrong, 3
	 * uright, -1 selected, anything else default.
	 */
	private String getStateClass(int state) {
		String stateClass = "default";
		switch (state) {
		case 1:
			stateClass = "right";
			break;
		case 2:
			stateClass = "wrong";
			break;
		case 3:
			stateClass = "uright";
			break;
		case -1:
			stateClass = "selected";
			break;
		}
		return stateClass;
	}

	/**
	 * Takes everything after the first '?', splits it on '&' and '=', and URL-decodes both sides
	 * as UTF-8, keeping parameter order. A repeated key keeps its last value. Without a '?' the
	 * whole string is parsed, and a pair with no '=' throws from substring.
	 */
	private Map<String, String> parseQuery(String originUrl)
			throws UnsupportedEncodingException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		String query = originUrl.substring(originUrl.indexOf("?") + 1);
		String[] pairs = query.split("&");
		for (String pair : pairs) {
			int index = pair.indexOf("=");
			params.put(URLDecoder.decode(pair.substring(0, index), "UTF-8"),
					URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
		}
		return params;
	}

	public static final String[] optionLabels = { "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L" };

	/**
	 * Writes one div per option, marked single or multi, with its state class and val attribute,
	 * and stores the markup for render. It makes only as many options as both answers and
	 * optionDatas hold, and only twelve labels, A to L, exist. Example: type 2 with answers {1, 0}
	 * and two texts gives option A with class right and option B with class default, both multi.
	 */
	public QuestionWebView buildOptions(int type, boolean editable,
			List<String> optionDatas, int[] answers) {
		this.questionType = type;
		this.editable = editable;
		this.readOnly = editable ? false : true;
		StringBuffer buf = new StringBuffer();
		// Type 3 ignores optionDatas and always writes the two fixed options val 1 and val 0, so
		// answers must hold at least two entries.
		if (type == 3) {
			buf.append(
					String.format(
							"<div class=\"%1$s\"><span class=\"option %2$s\" val=\"%3$s\">%4$s</span> <span class=\"answer\">%5$s</span></div>",
							"single", getStateClass(answers[0]), "1", "√",
							judgeLabels[0])).append("\n");
			buf.append(
					String.format(
							"<div class=\"%1$s\"><span class=\"option %2$s\" val=\"%3$s\">%4$s</span> <span class=\"answer\">%5$s</span></div>",
							"single", getStateClass(answers[1]), "0", "×",
							judgeLabels[1])).append("\n");
		} else {
			if (optionDatas != null) {
				for (int i = 0, len = answers.length; i < len
						&& optionDatas.size() > i; i++) {
					String str = optionDatas.get(i);
					buf.append(
							String.format(
									"<div class=\"%1$s\"><span class=\"option %2$s\" val=\"%3$s\">%4$s</span> <span class=\"answer\">%5$s</span></div>",
									(type == 1) ? "single" : "multi",
									getStateClass(answers[i]), optionLabels[i],
									optionLabels[i], str)).append("\n");
				}
			}
		}
		this.options = buf.toString();
		return this;
	}

	public QuestionWebView buildJudge(boolean editable, int[] answers) {
		return buildOptions(3, editable, null, answers);
	}

	/**
	 * set answer.
	 */
	public void setAnswer2(final int[] answers) {
		// Null or empty answers send nothing to the page.
		if (answers == null || answers.length <= 0) {
			return;
		}
		StringBuffer buf = new StringBuffer();
		buf.append('[');
		// Every value is followed by a comma, so {1, 0} becomes [1,0,]. A JavaScript array literal
		// reads that as two elements.
		for (int i : answers) {
			buf.append(i).append(',');
		}
		buf.append(']');
		final StringBuffer json = buf;
		// The call to the page's setAnswer runs 100 ms later through the view's message queue.
		this.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadUrl("javascript: setAnswer(" + json.toString() + ");");
			}
		}, 100);
	}

	public QuestionWebView setContent(String content) {
		this.content = content;
		return this;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	protected void loadTemplate(Context context) {
		setWebViewClient(new CustomWebViewClient());
		setWebChromeClient(new CustomChromeClient());
		metrics = this.getResources().getDisplayMetrics();
		WebSettings wSet = this.getSettings();
		wSet.setJavaScriptEnabled(true);
		wSet.setDefaultTextEncodingName("UTF-8");
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wSet.setUseWideViewPort(true);
		wSet.setLoadWithOverviewMode(true);

		// Page scripts reach JsBridge under the name android.
		addJavascriptInterface(new JsBridge(), "android");
		try {
			// Reads the template line by line and adds a newline to each. If reading fails, the
			// exception is swallowed and templateHtml stays unset.
			InputStream is = context.getAssets()
					.open("template/template.html");
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is));
			String line;
			StringBuffer buf = new StringBuffer();
			while ((line = reader.readLine()) != null) {
				buf.append(line).append("\n");
			}
			templateHtml = buf.toString();
		} catch (IOException e) {
		}
	}

	public void render() {
		this.post(new Runnable() {

			@Override
			public void run() {
				String str = templateHtml;
				// For question types 4, 5 and 6, every <hr /> is removed from the template before
				// formatting.
				if ((questionType == 5 || questionType == 4 || questionType == 6) && templateHtml.contains("<hr />")) {
					str = templateHtml.replace("<hr />", "");
				}
				// The template's first %s receives content and the second receives the options
				// markup, so any literal percent sign in it must be written as %%.
				final String html = String.format(str, content, options);
				loadHtml(html);
			}
		});
	}

	/**
	 * get user answer, or an empty string if there is none
	 */
	public String getUserAnswer() {
		// The value comes from the page's onOptionSelected call, and a null value is returned as
		// an empty string.
		return TextUtils.isEmpty(userAnswer) ? "" : userAnswer;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		// The field changes at once, but the page call waits 300 ms and reads the field only when
		// it runs, so whatever value is set by then gets sent.
		this.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadUrl("javascript: setEditable(" + (QuestionWebView.this.editable ? 1 : 0) + ");");
			}
		}, 300);
	}

	/**
	 * set common web click listener
	 */
	public void setOnWebClickListener(OnWebClickListener webClickListener) {
		this.webClickListener = webClickListener;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	public void setQuestionType(int questionType) {
		this.questionType = questionType;
	}

	private class CustomWebViewClient extends WebViewClient {

		@Override
		public void onLoadResource(WebView view, String url) {
			if (url.startsWith("cpa://")) {
				try {
					Map<String, String> param = parseQuery(url);
					int h = Integer.valueOf(param.get("height"));
					view.setLayoutParams(new LinearLayout.LayoutParams(
							metrics.widthPixels, (int) (h * metrics.density)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				super.onLoadResource(view, url);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true blocks every navigation, so links in the page never load anything.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// After each load, the page is asked to report its height, and read-only views are
			// switched to non-editable.
			loadUrl("javascript:getDocumentHeightToApp();");
			if (readOnly) {
				loadUrl("javascript: setEditable(0);");
			}
		}

	}

	private class CustomChromeClient extends WebChromeClient {
		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) {
			// Returning true consumes every console message.
			return true;
		}

	}

	private class JsBridge {

		@JavascriptInterface
		public void onOptionSelected(final String answer) {
			// The answer is stored right away. The listener call is posted to the view's thread
			// and reads userAnswer only when it runs.
			userAnswer = answer;
			if (webClickListener != null) {
				post(new Runnable() {

					@Override
					public void run() {
						webClickListener.onOptionSelected2(
								QuestionWebView.this, userAnswer);
					}
				});
			}
		}

		@JavascriptInterface
		public void onImgClick(String str) {
			if (webClickListener != null && !TextUtils.isEmpty(str)) {
				if (!str.startsWith("http")) {
					if (str.startsWith("//")) {
						str = "http:" + str;
					} else if (str.startsWith("/")) {
						str = baseUrl + str;
					} else {
						str = baseUrl + "/" + str;
					}
				}
				final String url = str;
				post(new Runnable() {

					@Override
					public void run() {
						webClickListener.onImageClick(QuestionWebView.this, url);
					}
				});
			}

		}
	}

	public interface OnWebClickListener {
		void onOptionSelected2(QuestionWebView v, String option);

		void onImageClick(QuestionWebView v, String url);
	}
}
