/*
 * Colors chat text: the String overload marks every match of a keyword in blue, while the builder
 * overload returns its text unchanged.
 */
package cn.xiaoneng.text;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Marks text of the chat list: the app's tip keyword in blue.
 */
public class TextHighlighter {
	private static TextHighlighter instance = null;

	public static synchronized TextHighlighter getInstance() {
		if (instance == null) {
			instance = new TextHighlighter();
		}
		return instance;
	}

	/**
	 * The text with every occurrence of keyword in blue.
	 */
	public CharSequence highlight(Context context, String text, String keyword) {
		SpannableString s = new SpannableString(text);
		// A null or empty keyword leaves the text unmarked; with an empty keyword, indexOf would
		// keep returning the same index and the loop would never advance.
		if (keyword != null && keyword.length() != 0) {
			// Each search resumes after the end of the previous match, so matches never overlap:
			// "aa" in "aaaa" marks 0–2 and 2–4, but in "aaa" only 0–2.
			for (int i = text.indexOf(keyword); i >= 0; i = text.indexOf(keyword, i + keyword.length())) {
				s.setSpan(new ForegroundColorSpan(Color.BLUE), i, i + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return s;
	}

	/**
	 * Text whose links are already marked: shown as it is.
	 */
	public CharSequence highlight(Context context, SpannableStringBuilder text) {
		return text;
	}
}
