/*
 * Wrong-question list screen built on RecordListFragment. It adds a title bar that makes room for
 * the status bar, a back button, and a reload whenever ExamState.finished is set.
 */
package com.belrefen.tiku.fragment;

import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.common.framework.TitleButtons;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;

public class WrongQuestionsFragment extends RecordListFragment implements View.OnClickListener {

    public WrongQuestionsFragment() {
    }

    public WrongQuestionsFragment(int page) {
        super(page);
    }

    
    @Override
    public void onInit() {

        // The parent's init runs first, so contentView and the list exist before the title bar is
        // adjusted.
        super.onInit();

        RelativeLayout titleLayout = (RelativeLayout) contentView.findViewById(R.id.titleLayout);
        // On KitKat and later the title bar grows by the status bar height and pads its top by the
        // same amount. For example, a 48 px bar with a 24 px status bar becomes 72 px tall with 24
        // px of top padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final int statusBarHeight = getStatusBarHeight();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
            lp.height = (int) getResources().getDimension(R.dimen.gen_height_titlebar) + statusBarHeight;
            titleLayout.setLayoutParams(lp);
            titleLayout.setPadding(0, statusBarHeight, 0, 0);
        }

        ((TextView) titleLayout.findViewById(R.id.titleText)).setText(R.string.tk_wq_title);
        TitleButtons.createIconButton(getActivity(), titleLayout, R.drawable.back).setOnClickListener(this);
        
    }


    @Override
    protected int getLayoutId() {
        return R.layout.tk_fm_wrong_questions;
    }


    @Override
    public void onClick(View v) {

        final int id = v.getId();
        if (id == R.id.gen_btn_topleft) {
            finishActivity();
        }

    }


    @Override
    public void onResume() {

        super.onResume();
        // The finished flag is cleared before reload, so each time it is set it triggers one
        // reload.
        if (ExamState.getInstance().finished) {
            ExamState.getInstance().finished = false;
            reload();
        }
    }

}
