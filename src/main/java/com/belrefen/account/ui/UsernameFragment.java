/*
 * Lets the user change the nickname. onViewCreated binds the name field and the save button, and
 * onInit fills the field with the current nickname. Save starts a NameUpdateTask with id 1. On
 * result code 100 the name returned by the task is stored on the account and persisted, and the
 * activity finishes.
 */
package com.belrefen.account.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.belrefen.account.model.UserAccount;
import com.belrefen.account.task.NameUpdateTask;
import com.belrefen.common.framework.TitleBarFragment;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.db.UserPreferences;
import com.belrefen.util.net.ResultCallback;
import com.belrefen.util.ui.view.ErasableEditText;
import com.ixberix.tiku.yhzp.R;

/** 修改用户名
 * 
 * */
public class UsernameFragment extends TitleBarFragment implements ResultCallback {

	private ErasableEditText nameEdit;
	private NameUpdateTask saveTask;

	@Override
	public void onInit() {
		// Reads nameEdit, which only onViewCreated assigns, so this relies on the view having been
		// created first.
		nameEdit.setText(UserAccount.getInstance().getNickname());
	}

	@Override
	public void onResult(short taskId) {
		// Loading is cleared for every result, whatever its id.
		dismissLoading();
		switch (taskId) {
		case 1:
			if (saveTask.resultCode == 100) {
				showToast(saveTask.resultInfo);
				// 存储用户的信息
				UserAccount.getInstance().setNickname(saveTask.userName);
				UserPreferences.save(activity, UserAccount.getInstance());
				finishActivity();
			} else {
				showToast(saveTask.resultInfo);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ac_fragment_name;
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case cn.udesk.R.id.gen_btn_topleft: // 返回键
			CommonUtils.hideKeyboard(activity);
			finishActivity();
			break;
		case R.id.save: // 提交数据
			// 键盘消失
			CommonUtils.hideKeyboard(activity);
			String username = nameEdit.getText().toString();
			// The name is not trimmed, so spaces count toward its length. It must be 3 to 20
			// characters: "ab" fails and "abc" passes.
			if (TextUtils.isEmpty(username) || username.length() < 3 || username.length() > 20) {
				showToast(R.string.ac_err_username);
				break;
			}
			showLoading2();
			saveTask = new NameUpdateTask(username, this, (short) 1);
			saveTask.start();
			break;
		default:
			break;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		nameEdit = (ErasableEditText) view.findViewById(R.id.et_name);
		view.findViewById(R.id.save).setOnClickListener(this);

		setTitle(getString(R.string.ac_name));
		onViewReady();
	}

}
