/*
 * Collects the old, new and confirmed passwords, checks them locally, then sends a
 * ChangePasswordRequest with id 0x1234. The reply's message is always shown, and the screen closes
 * only when the result code is 100.
 */
package com.belrefen.account.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belrefen.account.request.ChangePasswordRequest;
import com.belrefen.common.framework.TitleBarFragment;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.util.net.ResultCallback;
import com.ixberix.tiku.yhzp.R;

public class SetPasswordFragment extends TitleBarFragment implements
		ResultCallback {
	private EditText oldPassEdit;
	private EditText newPassEdit;
	private EditText confirmPassEdit;
	private ChangePasswordRequest changePasswordTask;


	@Override
	public void onInit() {
		this.setTitle(R.string.set_pass);
		this.createBackButton();
		oldPassEdit = (EditText) titleBar.findViewById(R.id.et_pass);
		newPassEdit = (EditText) titleBar.findViewById(R.id.et_newpass);
		confirmPassEdit = (EditText) titleBar.findViewById(R.id.et_repass);
		titleBar.findViewById(R.id.finish).setOnClickListener(this);
	}

	@Override
	public void onResult(short code) {
		switch (code) {
		case 0x1234:
			showToast(changePasswordTask.getResultMessage());
			if(changePasswordTask.getResultCode() == 100)//更改密码成功
				finishActivity();
			break;
		default:
			break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ac_fragment_set_pass;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case cn.udesk.R.id.gen_btn_topleft:
			// Both back and submit hide the keyboard before acting.
			CommonUtils.hideKeyboard(activity);
			finishActivity();
			break;
		case R.id.finish:
			CommonUtils.hideKeyboard(activity);
			// Inputs are trimmed first, so surrounding spaces never count toward a password or its
			// length.
			String oldPass = oldPassEdit.getText().toString().trim();
			String newPass = newPassEdit.getText().toString().trim();
			String confirmpass = confirmPassEdit.getText().toString().trim();
			if(TextUtils.isEmpty(oldPass)){
				showToast(R.string.ac_err_passwd);
				return;
			}
			// Checks run in order and stop at the first failure. The old password is required; the
			// new one needs at least 6 characters ("abc12" fails), must differ from the old one,
			// and must equal the confirmation.
			if(TextUtils.isEmpty(newPass) || newPass.length() < 6){
				showToast(R.string.ac_err_passwd);
				return;
			}
			if(oldPass.equals(newPass)){
				showToast(R.string.new_old_pass_differ);
				return;
			}
			if(!newPass.equals(confirmpass)){
				showToast(R.string.two_pass_differ);
				return;
			}
			// Each submit creates a new request object, and onResult reads the result from the
			// latest one.
			changePasswordTask = new ChangePasswordRequest(oldPass,newPass, this, (short) 0x1234);
			changePasswordTask.start();

			break;

		default:
			break;
		}
	}
}
