/*
 * Resets a forgotten password by phone in two steps: request an SMS code, then submit the phone,
 * code and new password. sendCode disables the send button, starts a 60-second CodeTimer that
 * relabels it each second, and runs SendCodeTask with command id 256. A successful reply stores
 * the returned token in authCode. The OK button validates the inputs and runs ResetPasswordTask
 * with id 512, passing that token along, and onResult closes the screen when the reset reports
 * code 100.
 */
package com.belrefen.account.ui;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.account.task.ResetPasswordTask;
import com.belrefen.account.task.SendCodeTask;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.TitleButtons;
import com.belrefen.common.stat.AppConfig;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.stat.UmengStats;
import com.belrefen.util.net.ResultCallback;
import com.belrefen.util.ui.view.ErasableEditText;
import com.ixberix.tiku.yhzp.R;

public class ForgetPasswordFragment extends BaseFragment implements
        View.OnClickListener, ResultCallback {
    private ErasableEditText etMobile, etCode;
    private ErasableEditText etNewPass;
    private ResetPasswordTask resetTask;
    private SendCodeTask sendCodeTask;
    private TextView btnSendCode;
    /**
     * Token from the most recent successful code request. It stays null until one succeeds and is
     * sent along with the reset request.
     */
    private String authCode;
    private CodeTimer codeTimer;

    public ForgetPasswordFragment() {
    }

    private void sendCode(String mobile) {
        btnSendCode.setEnabled(false);
        // The countdown starts before the request, so the button stays locked for 60 s unless
        // onResult sees a failure and unlocks it early.
        codeTimer = new CodeTimer(60000L, 1000L);
        codeTimer.start();
        int type = 2;
        sendCodeTask = new SendCodeTask(mobile, type, this,
                (short) 256);
        sendCodeTask.start();
    }

    private void cancelTimer() {
        if (codeTimer != null) {
            codeTimer.cancel();
        }
    }

    @Override
    public void onInit() {
        RelativeLayout rl = (RelativeLayout) contentView.findViewById(cn.udesk.R.id.titleLayout);
        TextView tvTitle = (TextView) rl.findViewById(cn.udesk.R.id.titleText);
        // Top padding equal to the status bar height keeps the title bar below the status bar.
        rl.setPadding(0,getStatusBarHeight(),0,0);
        tvTitle.setText(R.string.ac_forget_passwd);
        TitleButtons.createIconButton(activity,rl, cn.udesk.R.drawable.back).setOnClickListener(this);
        etMobile = (ErasableEditText) contentView.findViewById(R.id.et_mobile);
        // 0x4cffffff is white with alpha 0x4c, which is 76 of 255, about 30 percent.
        etMobile.setHintTextColor(0x4cffffff);
        etCode = (ErasableEditText) contentView.findViewById(R.id.et_msg);
        etCode.setHintTextColor(0x4cffffff);
        etNewPass = (ErasableEditText) contentView
                .findViewById(R.id.et_new_pass);
        etNewPass.setHintTextColor(0x4cffffff);
        Button btnOk = (Button) contentView.findViewById(R.id.bt_ok);
        btnOk.setOnClickListener(this);
        btnSendCode = (TextView) contentView
                .findViewById(R.id.send_mobile_authcode);
        btnSendCode.setOnClickListener(this);


        // The pressed state is added before the empty state set because a StateListDrawable uses
        // the first matching entry, and an empty set matches every state; in the other order the
        // pressed fill would never show. Radii are dp values scaled by density, e.g. 20 at density
        // 2.0 gives 40 px; the stroke is 1 px.
        StateListDrawable btnBg=new StateListDrawable();
        GradientDrawable drawable_nor=new GradientDrawable();
        drawable_nor.setStroke(1,getResources().getColor(cn.udesk.R.color.white));
        drawable_nor.setCornerRadius(20 * AppConfig.density);
        GradientDrawable drawable_press = new GradientDrawable();
        drawable_press.setColor(getResources().getColor(cn.udesk.R.color.app_main_color));
        drawable_press.setStroke(1,getResources().getColor(cn.udesk.R.color.white));
        drawable_press.setCornerRadius(20 * AppConfig.density);
        btnBg.addState(new int[]{android.R.attr.state_pressed},drawable_press);
        btnBg.addState(new int[]{},drawable_nor);
        btnOk.setBackgroundDrawable(btnBg);

        // Same scheme for the send-code button, with a smaller 12 dp radius.
        StateListDrawable btnBg2=new StateListDrawable();
        GradientDrawable drawable_nor2=new GradientDrawable();
        drawable_nor2.setStroke(1,getResources().getColor(cn.udesk.R.color.white));
        drawable_nor2.setCornerRadius(12 * AppConfig.density);
        GradientDrawable drawable_press2 = new GradientDrawable();
        drawable_press2.setColor(getResources().getColor(cn.udesk.R.color.app_main_color));
        drawable_press2.setStroke(1,getResources().getColor(cn.udesk.R.color.white));
        drawable_press2.setCornerRadius(12 * AppConfig.density);
        btnBg2.addState(new int[]{android.R.attr.state_pressed},drawable_press2);
        btnBg2.addState(new int[]{},drawable_nor2);
        btnSendCode.setBackgroundDrawable(btnBg2);





    }

    @Override
    public void onResult(short cmdID) {
        switch (cmdID) {
            case 256:
                dismissLoading();
                if (sendCodeTask == null) {
                    return;
                }
                // 发送验证码
                showToast(sendCodeTask.getResultInfo());
                // 100 marks success. Any other code restores the label, re-enables the button and
                // stops the countdown, so the user can retry at once.
                if (sendCodeTask.getResultCode() == 100) {
                    authCode = sendCodeTask.getToken();
                } else {
                    btnSendCode.setText(R.string.ac_send_code);
                    btnSendCode.setEnabled(true);
                    cancelTimer();
                }
                break;
            case 512:
                dismissLoading();
                showToast(resetTask.getMessage());
                // The screen closes only on code 100. Otherwise the server message is shown and
                // the form stays open for another attempt.
                if (resetTask.getCode() == 100) {
                    finishActivity();
                }
                break;
            default:
                // Any other command id is reported as a network error.
                showToast(getString(cn.udesk.R.string.gen_network_error));
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_fragment_forget_pass;
    }

    @Override
    public void onRelease() {
        // Stops the countdown so its ticks no longer update the button after release.
        cancelTimer();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case cn.udesk.R.id.gen_btn_topleft:
                CommonUtils.hideKeyboard(activity);
                finishActivity();
                break;
            case R.id.send_mobile_authcode:
                // 发送验证码
                String mobile = etMobile.getText().toString().trim();
                // The phone is trimmed before the pattern check, so surrounding spaces are
                // tolerated.
                if (!CommonUtils.matchesPattern(mobile)) {
                    showToast(R.string.ac_err_phone);
                    break;
                }
                sendCode(mobile);
                break;
            case R.id.bt_ok:
                String mobile_ = etMobile.getText().toString().trim();
                String authCode_ = etCode.getText().toString().trim();
                String newPass = etNewPass.getText().toString().trim();
                if (!CommonUtils.matchesPattern(mobile_)) {
                    showToast(R.string.ac_err_phone);
                    break;
                }
                if (TextUtils.isEmpty(authCode_)) {
                    showToast(R.string.ac_err_code);
                    break;
                }
                // Checks run in the order phone, code, password, and the first failure shows its
                // toast and stops. The trimmed password needs at least 6 characters, so "abc12" is
                // rejected.
                if (TextUtils.isEmpty(newPass) || newPass.length() < 6) {
                    showToast(R.string.ac_err_passwd);
                    break;
                }
                UmengStats.logAccountStats(activity,
                        "findPassword");
                // The loading indicator shown here is dismissed in onResult under id 512.
                showLoading2();
                resetTask = new ResetPasswordTask(activity, mobile_,
                        authCode_, newPass, authCode, this,
                        (short) 512);
                resetTask.start();
                break;
        }
    }

    /** 验证码倒计时 */
    private class CodeTimer extends CountDownTimer {

        /**
         * The first argument is the total duration and the second the tick interval, both in
         * milliseconds, as CountDownTimer takes them.
         */
        public CodeTimer(long minutes, long scale) {
            super(minutes, scale);
        }

        @Override
        public void onFinish() {
            btnSendCode.setText(R.string.ac_send_code);
            btnSendCode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, e.g. 59,400 ms remaining shows 59.
            int sencondsRemaining = (int) (millisUntilFinished / 1000);
            btnSendCode.setText(getString(R.string.ac_send_code_count,
                    sencondsRemaining));
        }
    }
}
