/*
 * Runs the registration screen, with fields for phone, code, username and password. The send
 * button starts a SendCodeTask with id 7 and a one-minute countdown on the button; a successful
 * send stores verifyToken. The register button checks the fields and starts a RegisterTask with id
 * 8 that carries the token. On code 100 with a user, onResult signs the account in, tracks the
 * sign-up, starts AccountActivity screens 16 and 18, and finishes. Every result sets
 * AccountActivity.fromRegister to true, and onRelease releases the register task and cancels the
 * countdown.
 */
package com.belrefen.account.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.udesk.R;

import com.belrefen.account.model.UserAccount;
import com.belrefen.account.task.RegisterTask;
import com.belrefen.account.task.SendCodeTask;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.TitleButtons;
import com.belrefen.common.stat.AppConfig;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.stat.SensorsTracker;
import com.belrefen.common.stat.UmengStats;
import com.belrefen.util.net.ResultCallback;
import com.belrefen.util.ui.view.ErasableEditText;
import com.ixberix.tiku.yhzp.AccountActivity;

/**
 * 提交信息界面
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener,
		ResultCallback {

	private TextView sendCodeBtn; // 发送验证码按钮
	private Button registerBtn; // 注册按钮
	private ErasableEditText phoneEdit; // 账号输入框
	private ErasableEditText codeEdit; // 验证码输入框
	private ErasableEditText usernameEdit; // 用户名输入框
	private ErasableEditText passwordEdit; // 密码输入框
	private RegisterTask registerTask; // 注册任务
	private SendCodeTask sendCodeTask; // 发送验证码任务
	private RegisterCodeTimer countDownTimer; // 倒计时对象
	/**
	 * Stays null until a send result arrives with code 100; register passes whatever it holds.
	 */
	private String verifyToken; // 验证码token

	@Override
	public void onInit() {
		super.onInit();
		// 获取标题栏
		RelativeLayout layout = (RelativeLayout) contentView
				.findViewById(R.id.titleLayout);
		TextView titleText = (TextView) layout.findViewById(R.id.titleText);
		// Padding by the status bar height keeps the title bar contents below the status bar.
		layout.setPadding(0, getStatusBarHeight(), 0, 0);
		titleText.setText(com.ixberix.tiku.yhzp.R.string.ac_register);
		TextView loginText = (TextView) TitleButtons.createTextButton(activity, layout,
				com.ixberix.tiku.yhzp.R.string.ac_login);
		loginText.setTextColor(Color.WHITE);
		loginText.setOnClickListener(this);

		View backImg = TitleButtons.createIconButton(activity, layout, R.drawable.back_white);
		backImg.setOnClickListener(this);
		// 初始化控件
		sendCodeBtn = (TextView) contentView.findViewById(com.ixberix.tiku.yhzp.R.id.sendCodeBtn);
		sendCodeBtn.setOnClickListener(this);
		StateListDrawable regLoginBg = new StateListDrawable();
		GradientDrawable regLoginOutPressShape = new GradientDrawable();
		regLoginOutPressShape.setStroke(1, getResources().getColor(R.color.white));
		// The send button's radius is 12 scaled by density, so 24 pixels at density 2, and its
		// pressed fill is app_main_color; the register button below uses a radius of 20 and a
		// white fill.
		regLoginOutPressShape.setCornerRadius(12 * AppConfig.density);
		GradientDrawable regLoginPressShape = new GradientDrawable();
		regLoginPressShape.setColor(getResources().getColor(R.color.app_main_color));
		regLoginPressShape.setStroke(1, getResources().getColor(R.color.white));
		regLoginPressShape.setCornerRadius(12 * AppConfig.density);
		// In both backgrounds the pressed shape comes before the empty state set, because
		// StateListDrawable uses the first entry that matches and an empty set matches any state.
		regLoginBg.addState(new int[]{android.R.attr.state_pressed}, regLoginPressShape);
		regLoginBg.addState(new int[]{}, regLoginOutPressShape);
		sendCodeBtn.setBackgroundDrawable(regLoginBg);

		registerBtn = (Button) contentView.findViewById(com.ixberix.tiku.yhzp.R.id.registerBtn);
		registerBtn.setOnClickListener(this);
		contentView.findViewById(com.ixberix.tiku.yhzp.R.id.tv_agree_btn).setOnClickListener(this);
		StateListDrawable logRegBg = new StateListDrawable();
		GradientDrawable logRegOutPressShape = new GradientDrawable();
		logRegOutPressShape.setStroke(1, getResources().getColor(R.color.white));
		logRegOutPressShape.setCornerRadius(20 * AppConfig.density);
		GradientDrawable logRegPressShape = new GradientDrawable();
		logRegPressShape.setColor(getResources().getColor(R.color.white));
		logRegPressShape.setStroke(1, getResources().getColor(R.color.white));
		logRegPressShape.setCornerRadius(20 * AppConfig.density);
		logRegBg.addState(new int[]{android.R.attr.state_pressed}, logRegPressShape);
		logRegBg.addState(new int[]{}, logRegOutPressShape);
		registerBtn.setBackgroundDrawable(logRegBg);


		phoneEdit = (ErasableEditText) contentView.findViewById(com.ixberix.tiku.yhzp.R.id.phoneEditText);
		codeEdit = (ErasableEditText) contentView.findViewById(com.ixberix.tiku.yhzp.R.id.codeEditText);
		usernameEdit = (ErasableEditText) contentView.findViewById(com.ixberix.tiku.yhzp.R.id.usernameEditText);
		passwordEdit = (ErasableEditText) contentView.findViewById(com.ixberix.tiku.yhzp.R.id.passwdEditText);
	}

	@Override
	public void onResult(short taskId) {
		// Every result, from either task, marks the flow as coming from registration.
		AccountActivity.fromRegister = true;
		switch (taskId) {
			case 7:
				showToast(sendCodeTask.getResultInfo());
				if (null == sendCodeTask) {
					return;
				}
				// A failed send resets the label, enables the button and stops the countdown, so a
				// new code can be requested at once.
				if (100 != sendCodeTask.getResultCode()) {
					sendCodeBtn.setText(com.ixberix.tiku.yhzp.R.string.ac_send_code);
					sendCodeBtn.setEnabled(true);
					cancelCountDown();
				} else {
					verifyToken = sendCodeTask.getToken();
				}
				break;
			case 8: // 注册任务
				dismissLoading();

				// When the task has been released nothing more is done; loading was already
				// dismissed above.
				if (null == registerTask) {
					return;
				}
				if (100 == registerTask.getResultCode()) {
					UserAccount user = registerTask.getUser();
					if (user != null) {
						UserAccount.getInstance().login2(activity, user);
						SensorsTracker.trackRegister(activity);
						// This explicit intent carries KEY as the short 16 and from_regist as
						// true. AccountActivity screen 18 is then started as well, so two screens
						// are launched before this one finishes.
						Intent i = new Intent();
						i.putExtra("KEY", (short) 16);
						i.putExtra("from_regist", true);
						i.setClass(activity, AccountActivity.class);
						startActivity(i);
						AccountActivity.start(activity, (short) 18);
						finishActivity();
					} else {
						// Code 100 without a user shows the missing-account error and leaves the
						// screen open.
						showToast(com.ixberix.tiku.yhzp.R.string.ac_err_no_id);
					}
				} else {
					showToast(registerTask.getResultInfo());
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected int getLayoutId() {
		return com.ixberix.tiku.yhzp.R.layout.ac_fragment_register;
	}

	@Override
	public void onRelease() {
		// Releases the register task and cancels the countdown, so timer ticks stop updating the
		// button once the screen ends.
		CommonUtils.releaseResource(registerTask);
		cancelCountDown();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.gen_btn_topleft:
				CommonUtils.hideKeyboard(activity);
				finishActivity();
				break;
			case R.id.gen_btn_topright:
				// The title's right button goes to AccountActivity screen 1 and closes this
				// screen.
				AccountActivity.start(activity, (short) 1);
				finishActivity();
				break;
			case com.ixberix.tiku.yhzp.R.id.sendCodeBtn:
				String phone = phoneEdit.getText().toString().trim();

				// Only a phone accepted by CommonUtils.matchesPattern starts a code request.
				if (!CommonUtils.matchesPattern(phone)) {
					showToast(com.ixberix.tiku.yhzp.R.string.ac_err_phone);
					break;
				}
				sendCode(phone);
				break;
			case com.ixberix.tiku.yhzp.R.id.registerBtn:
				String phone1 = phoneEdit.getText().toString().trim();
				String code = codeEdit.getText().toString().trim();
				String username = usernameEdit.getText().toString().trim();
				String passwd = passwordEdit.getText().toString().trim();
				// Checks run in this order: password, phone, code, username, so an empty form
				// shows the password error first. The trimmed password must be 6 to 12 characters:
				// 12 passes and 13 fails.
				if (passwd.length() < 6 || passwd.length() > 12) {
					showToast(com.ixberix.tiku.yhzp.R.string.ac_err_passwd);
					break;
				} else if (!CommonUtils.matchesPattern(phone1)) {
					showToast(com.ixberix.tiku.yhzp.R.string.ac_err_phone);
					break;
				} else if (TextUtils.isEmpty(code)) {
					showToast(com.ixberix.tiku.yhzp.R.string.ac_err_code);
					break;
				} else if (TextUtils.isEmpty(username) || username.length() <= 3) {
					// Reached when the trimmed username is empty or has 3 or fewer characters:
					// "abc" lands here, while "abcd" passes.
					showToast(com.ixberix.tiku.yhzp.R.string.ac_err_username);
					break;
				}
				// The register event is logged only after every check passes.
				showToast3("register");
				register(phone1, code, username, passwd);
				break;
			case com.ixberix.tiku.yhzp.R.id.tv_agree_btn:
				// 查看服务使用条款
				AccountActivity.start(activity, (short) 20);
				break;

			default:
				break;
		}
	}

	/**
	 * Shows no toast; it only logs the given account event type through UmengStats.
	 */
	private void showToast3(String type) {
		UmengStats.logAccountStats(activity, type);
	}

	/**
	 * Shows the loading state, then starts the task with id 8, the id onResult handles, using the
	 * current verifyToken.
	 */
	private void register(String phone, String code, String name, String passwd) {
		showLoading2();

		registerTask = new RegisterTask(phone, code, name, passwd, verifyToken,
				this, (short) 8);
		registerTask.start();
	}

	private void sendCode(String phone) {
		// Disables the button and starts a fresh 60-second countdown before sending with id 7;
		// each call replaces countDownTimer.
		sendCodeBtn.setEnabled(false);
		countDownTimer = new RegisterCodeTimer(DateUtils.MINUTE_IN_MILLIS, DateUtils.SECOND_IN_MILLIS);
		countDownTimer.start();
		sendCodeTask = new SendCodeTask(phone, 1, this, (short) 7);
		sendCodeTask.start();

	}

	private class RegisterCodeTimer extends CountDownTimer {

		/**
		 * @param millisInFuture    The number of millis in the future from the call
		 *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
		 *                          is called.
		 * @param countDownInterval The interval along the way to receive
		 *                          {@link #onTick(long)} callbacks.
		 */
		public RegisterCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the minute ends, the label is reset and the button is enabled again.
			sendCodeBtn.setText(com.ixberix.tiku.yhzp.R.string.ac_send_code);
			sendCodeBtn.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds remaining, rounded down: 59,400 ms shows 59.
			int f = (int) (millisUntilFinished / DateUtils.SECOND_IN_MILLIS);
			sendCodeBtn.setText(getString(com.ixberix.tiku.yhzp.R.string.ac_send_code_count, f));
		}
	}

	/**
	 * 退出页面后需要取消倒计时任务
	 */
	private void cancelCountDown() {
		if (countDownTimer != null) countDownTimer.cancel();
	}
}
