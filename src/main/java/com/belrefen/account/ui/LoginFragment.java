/*
 * Runs the login screen. onInit builds the title bar with register and back buttons, styles the
 * login button and prefills the last stored phone number. Tapping login checks the trimmed fields,
 * logs the event and starts a LoginTask with id 1, whose outcome comes back through onResult. On
 * result code 100 with a user, onResult signs the account in, uploads the stored study record
 * files and finishes the activity. If the account has no doSubject, it first opens AccountActivity
 * screen 18. The loginTask field is shared by login, onResult and onRelease.
 */
package com.belrefen.account.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.udesk.R;

import com.belrefen.account.model.UserAccount;
import com.belrefen.account.task.FileUploadTask;
import com.belrefen.account.task.LoginTask;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.TitleButtons;
import com.belrefen.common.stat.AppConfig;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.stat.StudyRecord;
import com.belrefen.common.stat.UmengStats;
import com.belrefen.db.UserPreferences;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.util.AppState;
import com.belrefen.util.net.ResultCallback;
import com.belrefen.util.ui.view.ErasableEditText;
import com.ixberix.tiku.yhzp.AccountActivity;

import java.io.File;

/**
 * 账户登录界面
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener,
        ResultCallback {

    private ErasableEditText accountEdit; // 账号输入框
    private EditText passwordEdit; // 密码输入框
    private Button forgetPasswordBtn; // 忘记密码按钮
    /**
     * Holds the input type the eye button last applied; it starts false, so the first tap switches
     * the field to visible text.
     */
    private boolean passwordVisible; // 密码是否可见

    @Override
    public void onInit() {
        super.onInit();
        // 获取标题栏
        RelativeLayout layout = (RelativeLayout) contentView.findViewById(R.id.titleLayout);
        TextView titleText = (TextView) layout.findViewById(R.id.titleText);
        // Pads the title bar down by the status bar height so its contents sit below the status
        // bar.
        layout.setPadding(0, getStatusBarHeight(), 0, 0);
        // 设置标题栏文本
        titleText.setText(com.ixberix.tiku.yhzp.R.string.ac_login);
        // 创建注册按钮
        TextView registerText = (TextView) TitleButtons.createTextButton(activity, layout,
                com.ixberix.tiku.yhzp.R.string.ac_register);
        registerText.setOnClickListener(this);
        registerText.setTextColor(Color.WHITE);

        // 创建返回按钮
        View backImg = TitleButtons.createIconButton(activity, layout, R.drawable.back_white);
        backImg.setOnClickListener(this);
        // 获取账号输入框和密码输入框
        accountEdit = (ErasableEditText) contentView.findViewById(com.ixberix.tiku.yhzp.R.id.identifyEditText);
        passwordEdit = (EditText) contentView.findViewById(com.ixberix.tiku.yhzp.R.id.passwdEditText);
        // 显示密码按钮
        contentView.findViewById(com.ixberix.tiku.yhzp.R.id.iv_eye).setOnClickListener(this);
        // 获取登录按钮和忘记密码按钮
        Button loginBtn = (Button) contentView.findViewById(com.ixberix.tiku.yhzp.R.id.loginBtn);
        StateListDrawable loginBg = new StateListDrawable();
        GradientDrawable loginOutPressShape = new GradientDrawable();
        loginOutPressShape.setStroke(1, getResources().getColor(R.color.white));
        // The corner radius is 20 scaled by AppConfig.density, so a density of 3 gives 60 pixels;
        // the pressed shape below differs only by its white fill.
        loginOutPressShape.setCornerRadius(20 * AppConfig.density);
        GradientDrawable loginPressShape = new GradientDrawable();
        loginPressShape.setColor(getResources().getColor(R.color.white));
        loginPressShape.setStroke(1, getResources().getColor(R.color.white));
        loginPressShape.setCornerRadius(20 * AppConfig.density);
        // The pressed shape must be added before the empty state set: StateListDrawable uses the
        // first entry that matches, and an empty set matches every state, so the reverse order
        // would never show the filled shape.
        loginBg.addState(new int[]{android.R.attr.state_pressed}, loginPressShape);
        loginBg.addState(new int[]{}, loginOutPressShape);
        loginBtn.setOnClickListener(this);
        loginBtn.setBackgroundDrawable(loginBg);

        forgetPasswordBtn = (Button) contentView.findViewById(com.ixberix.tiku.yhzp.R.id.forgetPasswdBtn);
        forgetPasswordBtn.setOnClickListener(this);
        // 在此获取到上次登录存储的账号内容，替换掉EditText上默认的内容
        String mobile = UserPreferences.getLastPhone(activity);
        // An empty or missing stored phone leaves the field's layout text unchanged.
        if (!TextUtils.isEmpty(mobile)) accountEdit.setText(mobile);
    }

    /**
     * The most recent login task: onResult reads its result code and user, and onRelease passes it
     * to CommonUtils.releaseResource.
     */
    protected LoginTask loginTask;

    /**
     * Shows the loading state, then starts a task that reports to this fragment with id 1, the id
     * onResult matches. Each call replaces loginTask, so only the latest task's result is read.
     */
    protected void login(String name, String passwd) {
        showLoading2();
        loginTask = new LoginTask(name, passwd, CommonUtils.getDeviceId(activity),
                this, (short) 1);
        loginTask.start();
    }


    @Override
    public void onResult(short taskId) {
        // Every result, whatever its id, marks the flow as not coming from registration.
        AccountActivity.fromRegister = false;
        switch (taskId) {
            case 1:
                dismissLoading();
                // The task may already have been released by onRelease, so a late callback does
                // nothing further.
                if (null == loginTask) {
                    return;
                }
                // Result code 100 means success; any other code shows the task's result text
                // instead.
                if (100 == loginTask.getResultCode()) {
                    UserAccount user = loginTask.getUser();
                    if (user != null) {
                        UserAccount.getInstance().login2(activity, user);
                        // 登录后上传上次登录前的的试卷学习记录文件
                        File[] files = StudyRecord.getStatsFiles(activity, UserAccount.getInstance()
                                .getStudentId());
                        // The upload starts without waiting, and its id 4096 matches no case in
                        // this switch.
                        FileUploadTask task = new FileUploadTask(files,
                                (short) 4096, null);
                        task.context = activity;
                        task.start();
                        // ui时长登录时刷新
                        AppState.getInstance().recordTime(0, false);
                        AppState.getInstance().recordTime(2, false);
                        AppState.getInstance().recordTime(3, false);
                        AppState.getInstance().recordTime(4, false);
                        ExamState.getInstance().hasAnswer = true;
                        // When the signed-in account has no doSubject, AccountActivity screen 18
                        // is started before this activity finishes; otherwise the activity only
                        // finishes.
                        if (CommonUtils.isNullOrEmpty(UserAccount.getInstance().doSubject)) {
                            AccountActivity.start(activity, (short) 18);
                        }
                        finishActivity();
                    } else {
                        // A success code that comes without a user shows the missing-account error
                        // and keeps the screen open.
                        showToast(com.ixberix.tiku.yhzp.R.string.ac_err_no_id);
                    }
                } else {
                    showToast(loginTask.getResultInfo());
                }
                break;
            default:
                // Other ids only clear the loading state.
                dismissLoading();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return com.ixberix.tiku.yhzp.R.layout.ac_fragment_login;
    }

    @Override
    public void onRelease() {
        // Releases the login task when its host ends.
        CommonUtils.releaseResource(loginTask);
    }

    /**
     * Shows no toast; it only logs the given account event type through UmengStats.
     */
    private void showToast2(String type) {
        UmengStats.logAccountStats(activity, type);
    }

    @Override
    public void onClick(View v) {
        String username, passwd;
        switch (v.getId()) {
            case R.id.gen_btn_topleft:
                CommonUtils.hideKeyboard(activity);
                finishActivity();
                break;
            case R.id.gen_btn_topright:
                // 跳转到注册界面
                AccountActivity.start(activity, (short) 2);
                finishActivity();
                break;
            case com.ixberix.tiku.yhzp.R.id.iv_eye:
                if (passwordVisible) {
                    // Both modes need TYPE_CLASS_TEXT with the variation.
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordVisible = false;
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordVisible = true;
                }
                // Changing the input type can move the cursor, so the cursor is put back at the
                // end of the current text.
                passwordEdit.setSelection(passwordEdit.length());
                break;
            case com.ixberix.tiku.yhzp.R.id.forgetPasswdBtn:
                // 跳转到忘记密码界面
                AccountActivity.start(activity, (short) 3);
                break;
            case com.ixberix.tiku.yhzp.R.id.loginBtn:
                // 获取用户输入的账号和密码
                username = accountEdit.getText().toString().trim();
                passwd = passwordEdit.getText().toString().trim();
                // Checks run in order. An empty username shows ac_err_no_id. Otherwise the
                // password must be 6 to 20 characters: 5 shows ac_err_passwd, 20 passes and 21
                // fails.
                if (TextUtils.isEmpty(username)) {
                    showToast(com.ixberix.tiku.yhzp.R.string.ac_err_no_id);
                    break;
                }
                else if (TextUtils.isEmpty(passwd) || passwd.length() < 6 || passwd.length() > 20) {
                    showToast(com.ixberix.tiku.yhzp.R.string.ac_err_passwd);
                    break;
                }
                // The login event is logged only after both checks pass.
                showToast2("login");
                login(username, passwd);

                break;

            default:
                break;
        }
    }


}
