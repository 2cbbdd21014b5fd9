/*
 * Collects an error report on the question held in ExamState. The user picks one of six radio
 * types and enters a description, then a CorrectErrorRequest is sent and its outcome comes back
 * through onResult. The chosen type is kept in a field, with 0 meaning nothing is picked yet.
 * onClick refuses to submit until both a type and non-blank text exist, while the close and back
 * buttons only hide the keyboard and finish.
 */
package com.belrefen.tiku.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.belrefen.common.framework.TitleBarFragment;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.paper.CorrectErrorRequest;
import com.belrefen.util.net.ResultCallback;
import com.belrefen.util.screen.SoftInputAdjuster;

/**
 * 提交错题页面
 */
public class ErrorSubmitFragment extends TitleBarFragment implements
		RadioGroup.OnCheckedChangeListener, ResultCallback {

	private RadioGroup	group;
	private EditText	editText;
	private Button		btn;
	private Question	question;
	private int			type;
	/**
	 * Radio button ids in type order; a button's position in this array plus one is the type that
	 * gets sent.
	 */
	private int[]		ids	= { R.id.tk_err_btn1, R.id.tk_err_btn2,
			R.id.tk_err_btn3, R.id.tk_err_btn4, R.id.tk_err_btn5, R.id.tk_err_btn6 };

	private CorrectErrorRequest	submitTask;

	@Override
	public void onInit() {
		setTitle(getString(R.string.tk_submit_err));
		createBackButton();
		createTextButton(getString(R.string.gen_close)).setOnClickListener(
				this);
		// 软键盘顶起输入区域
		SoftInputAdjuster.assistActivity(activity);
		group = (RadioGroup) titleBar.findViewById(R.id.tk_err_group);
		group.setOnCheckedChangeListener(this);
		editText = (EditText) titleBar.findViewById(R.id.tk_err_edittext);
		btn = (Button) titleBar.findViewById(R.id.tk_err_btn);
		btn.setOnClickListener(this);
		type = 0;
		question = ExamState.getInstance().currentQuestion;
		// The question is read only once; if none is set, the page finishes immediately.
		if (question == null) {
			finishActivity();
		}
	}

	@Override
	public void onResult(short res) {
		// Code 1 is the request code passed to CorrectErrorRequest in onClick; any other code
		// falls to default.
		switch (res) {
			case 1:
				dismissLoading();
				// The request keeps the server's message only when the report was refused.
				if (submitTask.message != null) {
					showToast(submitTask.message);
					break;
				}
				showToast(getString(R.string.tk_se_success));
				finishActivity();
				break;
			default:
				dismissLoading();
				showToast(submitTask.message);
				break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tk_fm_submit_error;
	}

	@Override
	public void onRelease() {
		CommonUtils.releaseResource(submitTask);
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {
		// Linear search for the checked id: tk_err_btn3 stops at res 2 and gives type 3, while an
		// id not in the array leaves res at 6 and gives type 7.
		int res = 0;
		for (int len = ids.length; res < len; res++) {
			if (arg1 == ids[res]) {
				break;
			}
		}
		if (res >= 0) {
			type = res + 1;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.gen_btn_topright || id == R.id.gen_btn_topleft) {
			CommonUtils.hideKeyboard(activity);
			finishActivity();
		} else if (id == R.id.tk_err_btn) {
			if (type == 0) {
				showToast(getString(R.string.tk_err_sel_type));
				return;
			}
			// Text that is only whitespace trims to empty and is rejected the same way as empty
			// text.
			String desc = editText.getText().toString().trim();
			if (TextUtils.isEmpty(desc)) {
				showToast(getString(R.string.tk_err_input_desc));
				return;
			}
			showLoading2();
			// The question id fills both of the first two arguments, and request code 1 routes the
			// answer to case 1 of onResult.
			submitTask = new CorrectErrorRequest(question.getId(),
					question.getId(), type, desc, this, (short) 1);
			submitTask.start();
		}
	}

}
