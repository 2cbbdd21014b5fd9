/*
 * Shows the detail pages of one knowledge point, ExamState.currentPoint, in a ViewPager, with back
 * and share buttons in the title bar. onInit closes at once when no point is set, and opens on
 * page answeredCount when it is positive. Events from the pager adapter arrive in onEvent and are
 * passed to the host or turned into a confirm dialog. Sharing, leaving and resuming all work by
 * reading or writing fields of the shared ExamState.
 */
package com.belrefen.tiku.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.belrefen.common.framework.ConfirmDialog;
import com.belrefen.common.framework.TitleBarFragment;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.stat.SensorsTracker;
import com.belrefen.common.stat.UmengStats;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.TestingDetailsPagerAdapter;
import com.belrefen.tiku.model.Chapter2;
import com.belrefen.util.ui.listener.CalendarListener;

public class TestingDetailFragment extends TitleBarFragment implements
        ConfirmDialog.ConfirmListener, CalendarListener {


    private Chapter2 testing;

    @Override
    protected int getLayoutId() {
        return R.layout.tk_fm_testing_detail;
    }

    @Override
    public void onInit() {
        super.onInit();
        UmengStats.logSimpleEvent(activity, "pointDetails");
        SensorsTracker.trackEvent(activity, "handoutView");
        testing = ExamState.getInstance().currentPoint;
        int answeredCount = ExamState.getInstance().answeredCount;
        // Without a current point there is nothing to show.
        if (testing == null) {
            finishActivity();
            return;
        }

        createBackButton();
        createTextButton(getResources().getString(R.string.gen_txt_share)).setOnClickListener(this);
        setTitle(testing.getName());

        ViewPager viewPager = (ViewPager) titleBar.findViewById(R.id.home_testing_detail_vp);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        TestingDetailsPagerAdapter adapter = new TestingDetailsPagerAdapter(testing, this);
        viewPager.setAdapter(adapter);
        // answeredCount is used once: it is set to -1, so a later visit starts at page 0 unless it
        // is set again.
        if (answeredCount > 0) {
            viewPager.setCurrentItem(answeredCount);
            ExamState.getInstance().answeredCount = -1;
        }
    }

    /**
     * 分享知识点
     */
    private void shareTesting() {
        // Share fields are stored in ExamState and action 141 asks the host to share; nothing
        // happens without a point or a share url, and shareImage is left empty.
        if (testing == null) {
            return;
        }
        String url = testing.getShareUrl();
        if (CommonUtils.isNullOrEmpty(url)) {
            return;
        }
        ExamState.getInstance().shareUrl = url;
        ExamState.getInstance().shareTitle = getString(R.string.op_share_testing_title);
        ExamState.getInstance().shareText = testing.getName();
        ExamState.getInstance().shareImage = "";
        notifyActivity((short) 141);
    }


    /**
     * Confirming the consult dialog passes action 107 on to the host.
     */
    @Override
    public void onConfirm(long tag, Object... para) {
        notifyActivity((short) 107);
    }

    @Override
    public void onCancel() {

    }

    /**
     * Event 100 is relayed unchanged, 107 opens the confirm dialog whose confirmation sends 107 to
     * the host, and 140 stores the first parameter as ExamState.title before relaying.
     */
    @Override
    public void onEvent(short actionId, Object... para) {
        switch (actionId) {
            case 100:
                notifyActivity((short) 100);
                break;
            case 107:
                ConfirmDialog dialog = new ConfirmDialog(getString(R.string.tk_testing_hint_to_zixun),
                        R.layout.tk_testing_hint_zixun_dialog);
                dialog.setCallback(this).showDialog(getChildFragmentManager());
                break;
            case 140:
                // para[0] must be a String; a missing parameter throws.
                String title = (String) para[0];
                ExamState.getInstance().title = title;
                notifyActivity((short) 140);
                break;

        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.gen_btn_topleft) {
            // interceptBack clears the share fields and always returns true, so back always
            // finishes.
            if (interceptBack()) {
                finishActivity();
            }
        } else if (viewId == R.id.gen_btn_topright) {
            shareTesting();
        }
    }


    /**
     * Leaves all four share fields empty whenever this screen is left through back.
     */
    @Override
    public boolean interceptBack() {
        ExamState.getInstance().shareUrl = "";
        ExamState.getInstance().shareTitle = "";
        ExamState.getInstance().shareText = "";
        ExamState.getInstance().shareImage = "";
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If an answer was recorded while away, this sets submitted, clears hasAnswer and closes;
        // TestingListFragment reloads its list when it sees submitted.
        if (ExamState.getInstance().hasAnswer) {
            ExamState.getInstance().submitted = true;
            ExamState.getInstance().hasAnswer = false;
            finishActivity();
        }
    }
}
