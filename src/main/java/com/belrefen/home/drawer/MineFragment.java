package com.belrefen.home.drawer;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.account.model.UserAccount;
import com.belrefen.common.stat.AppConfig;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.stat.StudyRecord;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.home.adapter.HomeDataHolder;
import com.belrefen.home.model.HomeData;
import com.belrefen.home.request.CommentCheckTask;
import com.belrefen.option.request.StudyTimeRequest;
import com.belrefen.util.ui.BaseDialogPage;
import com.belrefen.util.ui.LineChartView;
import com.belrefen.util.net.ResultCallback;
import com.ixberix.tiku.yhzp.AccountActivity;
import com.ixberix.tiku.yhzp.IndexActivity;
import com.ixberix.tiku.yhzp.R;
import com.ixberix.tiku.yhzp.SettingsActivity;
import com.ixberix.tiku.yhzp.TikuActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MineFragment extends BaseDialogPage implements ResultCallback {

    private static final int[] WEEK_DAYS = new int[]{
            Calendar.MONDAY,
            Calendar.TUESDAY,
            Calendar.WEDNESDAY,
            Calendar.THURSDAY,
            Calendar.FRIDAY,
            Calendar.SATURDAY,
            Calendar.SUNDAY
    };


    private TextView usernameView;
    private LineChartView learnChart;
    private ImageView avatarView;
    private TextView knowledgePeopleText;//知识掌握点的人的数量
    private TextView msgCountText;
    // handler
    private StudyTimeRequest dataTask;
    private CommentCheckTask userInfoTask;
    private boolean navigatedToLogin;

    private HomeData unreadInfo;

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onInit() {
        super.onInit();

        usernameView = (TextView) contentView.findViewById(R.id.usernameText);
        avatarView = (ImageView) contentView.findViewById(R.id.civHead);
        knowledgePeopleText = (TextView) contentView.findViewById(R.id.mine_tv_ko_people_num);
        if (Build.VERSION.SDK_INT < 19) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = 0;
            contentView.findViewById(R.id.home_fm_mine_title_ll).setLayoutParams(lp);
        }
        contentView.findViewById(R.id.civHead).setOnClickListener(this);
        contentView.findViewById(R.id.usernameText).setOnClickListener(this);
        contentView.findViewById(R.id.tv_slide_record).setOnClickListener(this);
        contentView.findViewById(R.id.tv_slide_note).setOnClickListener(this);
        contentView.findViewById(R.id.tv_slide_ability).setOnClickListener(this);
        contentView.findViewById(R.id.tv_slide_setting).setOnClickListener(this);
        contentView.findViewById(R.id.mine_tv_rank).setOnClickListener(this);

//未读消息数量
        msgCountText = (TextView) contentView.findViewById(R.id.msg_count_texts);
        unreadInfo = HomeDataHolder.getInstance().getHomeData(activity);
        if (null != unreadInfo && unreadInfo.getSystemMessageNum() > 0) {
            msgCountText.setVisibility(View.VISIBLE);
            msgCountText.setText(unreadInfo.getSystemMessageNum() + "");
        } else {
            msgCountText.setVisibility(View.GONE);
        }

        contentView.findViewById(R.id.mine_scrollView).setOverScrollMode(View.OVER_SCROLL_NEVER);

        learnChart = (LineChartView) contentView.findViewById(R.id.my_learn_time_chart_view);
        learnChart.setRecommendText(getString(R.string.op_learn_recommend));
        learnChart.setAverageText(getString(R.string.op_learn_average));
        refreshUserInfo();
        dataTask = new StudyTimeRequest(this, (short) 103);
        dataTask.start();
    }

    // 更新每日学习时长图表
    private void updateLearnChart() {

        List<StudyRecord> apiImplements = dataTask.getDoList();

        String[] days = getResources().getStringArray(R.array.week_num);

        float[] values = new float[days.length];

        int maxTime = dataTask.getMaxTime();

        int beat = dataTask.getBeat();

        String text = String.format(getString(R.string.st_tv_ko_num_people), beat + "%");
        SpannableString ss = new SpannableString(text);
        int tempNum = String.valueOf(beat).length();
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_main_color)), 13, 13 + tempNum + 1
                , Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(25, true), 13, 13 + tempNum, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        knowledgePeopleText.setText(ss);

        Drawable knowledgeDrawable;
        if (beat >= 50) {
            knowledgeDrawable = getResources().getDrawable(R.drawable.mine_smiley_face);
        } else {
            knowledgeDrawable = getResources().getDrawable(R.drawable.mine_little_cry_face);
        }
        knowledgeDrawable.setBounds(0, 16, knowledgeDrawable.getMinimumWidth(), knowledgeDrawable.getMinimumHeight() + 16);
        knowledgePeopleText.setCompoundDrawables(knowledgeDrawable, null, null, null);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        int index = calendar.get(Calendar.DAY_OF_WEEK);
        if (index == Calendar.SUNDAY) index = 6;
        else {//　以为开始星期天是１
            index -= 2;
        }
        // 本地记录的学习时长（秒），大于0时覆盖今天的数据
        int jzOffline = 0;
        List<StudyRecord> groupList = StudyRecord.records;
        if (groupList != null && groupList.size() > 0) {
            for (int i = 0; i < groupList.size(); i++) {
                jzOffline += groupList.get(i).getTimes() / 1000;
            }
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        for (int i = 0; i < values.length; i++) {
            calendar.set(Calendar.DAY_OF_WEEK, WEEK_DAYS[i]);
            if (WEEK_DAYS[i] == Calendar.SUNDAY) {
                calendar.add(Calendar.WEEK_OF_YEAR, 1);
            }
            String date = sdf.format(calendar.getTime());
            long temp = 0;
            if (UserAccount.getInstance().isLoggedIn() && UserAccount.getInstance().groupList != null) {
                int tempSize = UserAccount.getInstance().groupList.size();
                for (int j = 0; j < tempSize; j++) {
                    StudyRecord gs = UserAccount.getInstance().groupList.get(j);
                    if (gs.getDate().equals(date)) {
                        temp = gs.getTimes();
                        j = tempSize;
                    }
                }
            }
            values[i] = temp / 1000;
            if (null != apiImplements && apiImplements.size() > 0) {
                for (int j = 0; j < apiImplements.size(); j++) {
                    StudyRecord studyRecord = apiImplements.get(j);
                    if (date.equals(studyRecord.getDate())) {
                        values[i] = values[i] + studyRecord.getTimes();
                        j = apiImplements.size();
                    }
                }
            }

        }
        if (jzOffline > 0)
            values[index] = jzOffline;
        learnChart.setData(values, days);
        learnChart.setRecommendLineValue(dataTask.getAdviseTime());
        learnChart.setAverageLineValue(dataTask.getAverageTime());
        learnChart.setMaxTime(maxTime);
        learnChart.setSpecialPosition(index);

    }

    @Override
    public void onResult(short resultMsg) {

        dismissLoading();


        short code = JsonApiRequest.getCode(resultMsg);
        short category = JsonApiRequest.getCategory(resultMsg);

        switch (code) {
            case 103://学习报表
                if (null == dataTask) {
                    return;
                }
                switch (category) {
                    case 0:
                        updateLearnChart();
                        break;
                    case 8192:
                        if (!navigatedToLogin) {
                            UserAccount.getInstance().logout2(activity);
                            AccountActivity.start(activity, (short) 1);
                            navigatedToLogin = true;
                        }
                        break;
                    default:
                        showToast(dataTask.message);
                        break;
                }
                break;

            case 521:
                if (userInfoTask == null) {
                    return;
                }
                if (category == 0) {
                    UserAccount.getInstance().accountType = userInfoTask.getHadCommentApp();
                    updateDiamondIcon();
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_fm_mine;
    }

    public void refreshUserInfo() {
        UserAccount account = UserAccount.getInstance();
        if (account.isLoggedIn()) {
            usernameView.setText(account.getNickname());
            Glide.with(this).load(account.getAvatarUrlWithTimestamp())
                    .placeholder(R.drawable.ac_default_avatar)
                    .error(R.drawable.ac_default_avatar)
                    .into(avatarView);
            updateDiamondIcon();
        } else {
            usernameView.setText(getString(R.string.ac_hi_login));
            usernameView.setCompoundDrawablePadding(0);
            usernameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            avatarView.setImageResource(R.drawable.ac_default_avatar);
        }
    }

    private void updateDiamondIcon() {
        if (UserAccount.getInstance().accountType == 1) {
            usernameView.setCompoundDrawablePadding((int) (5 * AppConfig.density));
            usernameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.mine_yellow_diamonds), null);
        } else {
            usernameView.setCompoundDrawablePadding(0);
            usernameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onDialogUnavailable() {
        super.onDialogUnavailable();
        if (UserAccount.getInstance().isLoggedIn()
                && UserAccount.getInstance().accountType < 0) {
            userInfoTask = new CommentCheckTask(1,
                    this, (short) 521);
            userInfoTask.start();
        }
        navigatedToLogin = false;
        unreadInfo = HomeDataHolder.getInstance().getHomeData(activity);
        if (!UserAccount.getInstance().updating && null != unreadInfo && unreadInfo.getSystemMessageNum() > 0) {
            msgCountText.setVisibility(View.VISIBLE);
            msgCountText.setText(String.valueOf(unreadInfo.getSystemMessageNum()));
        } else {
            msgCountText.setVisibility(View.GONE);
        }

        if (UserAccount.getInstance().updating) {
            contentView.findViewById(R.id.mine_scrollView).scrollTo(0, 0);
        }
        if (dataTask != null) {
            dataTask.cancel();
        }
        dataTask = new StudyTimeRequest(this, (short) 103);
        dataTask.start();
        refreshUserInfo();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.civHead:
            case R.id.usernameText:
                if (UserAccount.getInstance().isLoggedIn()) {
                    AccountActivity.start(activity, (short) 16);
                } else {
                    AccountActivity.start(activity, (short) 1);
                }
                break;
            case R.id.mine_tv_rank:
                if (!UserAccount.getInstance().isLoggedIn()) {
                    AccountActivity.start(activity, (short) 1);
                    return;
                }
                IndexActivity.start(activity, (short) 8);
                break;
            case R.id.tv_slide_record: {
                if (!UserAccount.getInstance().isLoggedIn()) {
                    AccountActivity.start(activity, (short) 1);
                    return;
                }
                TikuActivity.start(activity, (short) 151);
                break;
            }
            case R.id.tv_slide_note: {
                if (!UserAccount.getInstance().isLoggedIn()) {
                    AccountActivity.start(activity, (short) 1);
                    return;
                }
                TikuActivity.start(activity, (short) 203);
                break;
            }
            case R.id.tv_slide_ability:
                if (UserAccount.getInstance().isLoggedIn()) {
                    TikuActivity.start(getActivity(), (short) 3);
                } else {
                    AccountActivity.start(getActivity(), (short) 1);
                }
                break;
            case R.id.tv_slide_setting:
                SettingsActivity.start(activity, (short) 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CommonUtils.releaseResource(dataTask);
    }
}
