/*
 * Asks the user to rate the app, showing their name, avatar, total problems done and study time,
 * then either opens the store listing or closes. onInit starts DoItemNumRequest (104) and
 * StudyTimeRequest (103), and onResult fills the matching view when a code succeeds. The rate
 * button starts CommentCheckTask (528) before launching the market intent. Its result sets
 * accountType to 1 on success and closes the screen either way.
 */
package com.belrefen.home.drawer;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.account.model.UserAccount;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.stat.StudyRecord;
import com.belrefen.home.request.CommentCheckTask;
import com.belrefen.option.request.DoItemNumRequest;
import com.belrefen.option.request.StudyTimeRequest;
import com.belrefen.util.net.ResultCallback;
import com.ixberix.tiku.yhzp.R;

import java.util.List;

/**
 * 要不要夸我一下
 */
public class ToScoreFragment extends BaseFragment implements View.OnClickListener, ResultCallback {

    /**
     * Created only when the rate button is tapped, and null until then.
     */
    private CommentCheckTask rateTask;
    private StudyTimeRequest studyTimeTask;
    private DoItemNumRequest problemCountTask;


    private TextView userNameView;
    private ImageView avatarView;
    private TextView problemNumView;
    private TextView studyTimeView;

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onInit() {
        super.onInit();
        problemNumView = (TextView) contentView.findViewById(R.id.mine_tv_do_problems_num);
        studyTimeView = (TextView) contentView.findViewById(R.id.mine_tv_study_time);

        loadStats();

        userNameView = (TextView) contentView.findViewById(R.id.usernameText);
        avatarView = (ImageView) contentView.findViewById(R.id.civHead);
        userNameView.setText(UserAccount.getInstance().getNickname());
        Glide.with(this)
                .load(UserAccount.getInstance().getAvatarUrlWithTimestamp())
                .placeholder(cn.udesk.R.drawable.ac_default_avatar)
                .error(cn.udesk.R.drawable.ac_default_avatar)
                .into(avatarView);

        ((ImageView) contentView.findViewById(R.id.to_score_back_btn)).setOnClickListener(this);
        contentView.findViewById(R.id.btn_to_score).setOnClickListener(this);
        contentView.findViewById(R.id.btn_no_to_score).setOnClickListener(this);
    }


    /**
     * 格式化学习时间的显示 如5小时30分，46分
     *
     * @param time    总时间，单位秒
     * @param context 用于读取时间单位文本
     * @return 格式化后的文本
     */
    private final String formatStudyTime(long time, Context context) {
        StringBuilder res = new StringBuilder();
        String[] unit = context.getResources().getStringArray(R.array.op_learn_total_time);

        if (time > 0) {
            if (time > 3600) {
                res.append(time / 3600).append(unit[0]);
                res.append(time % 3600 / 60).append(unit[1]);
            } else {
                res.append(time / 60).append(unit[1]);
            }
        } else {
            res.append("- -");
        }

        return res.toString();
    }

    private void loadStats() {
        // 加载做题数
        problemCountTask = new DoItemNumRequest(this, (short) 104);
        problemCountTask.start();

        // 加载学习时间
        studyTimeTask = new StudyTimeRequest(this, (short) 103);
        studyTimeTask.start();
    }

    @Override
    public void onResult(short cmdId) {
        short err = JsonApiRequest.getCategory(cmdId);
        switch (JsonApiRequest.getCode(cmdId)) {
            case 103:
                if (null != studyTimeTask && 0 == err) {
                    int tempStudyTimeOffLine = 0;
                    // 获取本地缓存的学习时间
                    List<StudyRecord> load = StudyRecord.records;
                    if (load != null && load.size() > 0) {
                        for (int i = 0; i < load.size(); i++) {
                            // Local session times are divided by 1000 and added to the server
                            // total, matching the seconds that formatStudyTime expects.
                            tempStudyTimeOffLine += load.get(i).getTimes() / 1000;
                        }
                    }
                    // 总学习时间：本地时间+在线时间
                    long studyTimeResult = tempStudyTimeOffLine + studyTimeTask.getDoAllTimes();
                    studyTimeView.setText(formatStudyTime(studyTimeResult, activity));
                }
                break;
            case 104:
                // A non-zero category is ignored, and the view keeps its layout text.
                if (null != problemCountTask && 0 == err) {
                    problemNumView.setText(problemCountTask.getDoNum() + "");
                }
                break;

            case 528:
                // The screen closes whatever the category; only success sets accountType to 1.
                if (0 == err) {
                    UserAccount.getInstance().accountType = 1;
                }
                finishActivity();
                break;


            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_to_score;
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // rateTask is still null here unless the rate button was tapped.
        CommonUtils.releaseAll(studyTimeTask, rateTask, problemCountTask);
    }


    private void openMarket() {
        // The market scheme addresses this package's store page.
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // The check request starts before the intent, so it is sent even when no market app
            // exists and the toast shows.
            rateTask = new CommentCheckTask(2, this, (short) 528);
            rateTask.start();
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(R.string.please_to_install_app_market);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_to_score:
                openMarket();
                break;
            case R.id.to_score_back_btn:
            // Back and decline both close the screen without rating.
            case R.id.btn_no_to_score:
                finishActivity();
                break;
            default:
                break;
        }
    }
}
