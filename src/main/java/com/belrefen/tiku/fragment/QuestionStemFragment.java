/*
 * Shows the stem of a comprehensive question in a QuestionWebView, using the starting intent. A
 * non-empty "tkContent" extra is rendered as question type 6 with empty options. Otherwise the
 * view loads the "tkUrl" extra as a URL.
 */
package com.belrefen.tiku.fragment;

import android.content.Intent;
import android.view.View;

import com.belrefen.common.framework.TitleBarFragment;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.tiku.R;
import com.belrefen.tiku.widget.QuestionWebView;

/**
 * 综合题题干
 */
public class QuestionStemFragment extends TitleBarFragment {

	@Override
	public void onInit() {
		super.onInit();
		setTitle(R.string.tk_comprehensive_question);
		createBackButton();

		QuestionWebView content = (QuestionWebView) titleBar.findViewById(R.id.tk_web_question_stem);

		Intent intent = getActivity().getIntent();
		String stem = intent.getStringExtra("tkContent");
		if (!CommonUtils.isNullOrEmpty(stem)) {
			// Options and type are set before render, which uses them.
			content.setOptions("");
			content.setQuestionType(6);
			content.setContent(stem).render();
		} else {
			content.loadUrl(intent.getStringExtra("tkUrl"));
		}

	}

	@Override
	protected int getLayoutId() {
		return R.layout.tk_fm_question_stem;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gen_btn_topleft) {
			finishActivity();
		}
	}
}
