/*
 * Binds a phone number to the signed-in account in two steps. The send button starts a
 * SendCodeTask with id 1 and a one-minute countdown on the button. The bind button starts a
 * BindMobileTask with id 2, carrying the phone, the code and the verifyToken from the send step.
 * onResult handles both ids: it restores the button when sending fails, and when binding succeeds
 * it saves the phone to the account and preferences and then finishes. onRelease cancels the
 * countdown.
 */
package com.belrefen.account.ui;

import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;

import com.belrefen.account.model.UserAccount;
import com.belrefen.account.task.BindMobileTask;
import com.belrefen.account.task.SendCodeTask;
import com.belrefen.common.framework.TitleBarFragment;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.db.UserPreferences;
import com.belrefen.util.net.ResultCallback;
import com.belrefen.util.ui.view.ErasableEditText;
import com.ixberix.tiku.yhzp.R;

/**
 * 绑定手机号fragment
 */
public class MobileBindFragment extends TitleBarFragment implements ResultCallback {

    private BindCodeTimer countDownTimer; // 倒计时对象
    private ErasableEditText phoneEdit; // 手机号输入框
    private ErasableEditText codeEdit; // 验证码输入框
    private Button sendCodeBtn; // 发送验证码按钮
    private BindMobileTask bindTask; // 绑定手机号任务

    private SendCodeTask sendCodeTask;
    /**
     * Set only when a send result has code 100; until then it stays null, and it is handed to
     * BindMobileTask as it is.
     */
    private String verifyToken; // 验证码token

    /**
     * Captured from the phone field on every click, and stored on the account when binding
     * succeeds.
     */
    private String phone;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_fragment_mobile_bind;
    }

    /**
     * Drives the send button's label; sendCode runs it for 60,000 ms with 1,000 ms ticks.
     */
    private class BindCodeTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public BindCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Once the minute has passed, restores the label and enables the button again.
            sendCodeBtn.setText(R.string.ac_send_code);
            sendCodeBtn.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, rounded down: 59,400 ms shows 59.
            int f = (int) (millisUntilFinished / DateUtils.SECOND_IN_MILLIS);
            sendCodeBtn.setText(getString(R.string.ac_send_code_count, f));
        }
    }

    private void sendCode(String phone) {
        // The button is disabled before the task starts so no new code can be requested while the
        // countdown runs; a failed send enables it again in onResult.
        sendCodeBtn.setEnabled(false);
        // A new timer replaces the field on each call, so cancelCountDown stops only the latest
        // one.
        countDownTimer = new BindCodeTimer(DateUtils.MINUTE_IN_MILLIS, DateUtils.SECOND_IN_MILLIS);
        countDownTimer.start();
        sendCodeTask = new SendCodeTask(phone, 1, this, (short) 1);
        sendCodeTask.start();

    }

    /**
     * 退出页面后需要取消倒计时任务
     */
    private void cancelCountDown() {
        if (countDownTimer != null) countDownTimer.cancel();
    }

    @Override
    public void onInit() {
        phoneEdit = (ErasableEditText) titleBar.findViewById(R.id.metPhone);
        codeEdit = (ErasableEditText) titleBar.findViewById(R.id.et_auth_code);
        sendCodeBtn = (Button) titleBar.findViewById(R.id.bt_send_code);
        sendCodeBtn.setOnClickListener(this);
        // 绑定手机号按钮
        titleBar.findViewById(R.id.bt_bind).setOnClickListener(this);
        setTitle(R.string.mobile_bind);
        onViewReady();
    }

    @Override
    public void onResult(short taskId) {
        switch (taskId) {
            case 1:
                showToast(sendCodeTask.getResultInfo());
                if (null == sendCodeTask) {
                    return;
                }
                // Any code other than 100 restores the button and stops the countdown at once, so
                // the user can retry without waiting.
                if (100 != sendCodeTask.getResultCode()) {
                    sendCodeBtn.setText(R.string.ac_send_code);
                    sendCodeBtn.setEnabled(true);
                    cancelCountDown();
                } else {
                    verifyToken = sendCodeTask.getToken();
                }
                break;
            case 2:
                dismissLoading();
                // The task's message is shown for both success and failure.
                showToast(bindTask.getMessage());
                // On code 100 the phone captured at the last click is set on the account,
                // persisted through UserPreferences, and the screen closes.
                if (bindTask.getResultCode() == 100) {
                    // 绑定成功后，应该将手机号放到session里面
                    UserAccount account = UserAccount.getInstance();
                    account.setPhone(phone);
                    UserPreferences.save(activity, account);
                    finishActivity();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRelease() {
        cancelCountDown();
    }

    public void onClick(View v) {

        // Read on every click, including the back button, so phone always holds the field value
        // from the latest click.
        phone = phoneEdit.getEditableText().toString().trim();
        String code = codeEdit.getEditableText().toString().trim();
        switch (v.getId()) {
            case cn.udesk.R.id.gen_btn_topleft: // 返回键
                CommonUtils.hideKeyboard(activity);
                finishActivity();
                break;
            case R.id.bt_send_code: // 发送验证码
                // CommonUtils.matchesPattern decides whether the number is accepted; a rejected
                // value shows ac_err_phone and sends nothing.
                if (!CommonUtils.matchesPattern(phone)) {
                    showToast(R.string.ac_err_phone);
                    break;
                }
                sendCode(phone);
                break;
            case R.id.bt_bind: // 绑定手机号
                // 键盘消失
                CommonUtils.hideKeyboard(activity);
                // Checks run in order: empty phone, rejected phone, empty code. The first failure
                // shows its message and no task starts.
                if (phone.length() <= 0) {
                    showToast(R.string.ac_err_fill_info);
                    break;
                } else if (!CommonUtils.matchesPattern(phone)) {
                    showToast(R.string.ac_err_phone);
                    break;
                } else if (code.length() <= 0) {
                    showToast(R.string.ac_err_fill_info);
                    break;
                }
                // 调用绑定手机号接口
                showLoading2();
                String et_auth_code = codeEdit.getText().toString();
                bindTask = new BindMobileTask(phone, et_auth_code, verifyToken, this, (short) 2);
                bindTask.start();
                break;
            default:
                break;
        }
    }

}
