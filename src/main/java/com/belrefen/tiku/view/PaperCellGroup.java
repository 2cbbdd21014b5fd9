/*
 * Displays one custom-paper card from a PaperInfo: title, question count, average score, and an
 * action area chosen by the paper's isExam value. Position parity picks which side spacer shows.
 * The total item count given through setCount decides whether the bottom spacer shows. Button
 * clicks are passed to the inherited listener as event codes together with the bound PaperInfo.
 */
package com.belrefen.tiku.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.common.stat.AppConfig;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.PaperInfo;
import com.belrefen.util.ui.view.AbsLinearLayout;

/**
 * @category 自定义试卷列表显示view
 */

public final class PaperCellGroup extends AbsLinearLayout implements View.OnClickListener {

    private PaperInfo paper;
    private TextView titleView;
    private TextView scoreView;
    private TextView countView;
    private View leftView;
    private View rightView;
    private View bottomView;

    // 开始考试
    private TextView statusBtn;
    // 未完成标记
    private TextView unfinishedTextView;
    // 重新组卷
    private TextView reformBtn;
    // 查看报告
    private TextView reportBtn;
    // 按钮层，上面放置重新组卷和查看报告
    private LinearLayout  buttonLayout;

    private int count;

    public PaperCellGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void initViews() {

        titleView = (TextView) findViewById(R.id.tk_mock_title);
        scoreView = (TextView) findViewById(R.id.tk_mock_score_text);
        countView = (TextView) findViewById(R.id.tk_mock_count_text);
        statusBtn = (TextView) findViewById(R.id.tv_mocklist_item_status_btn);

        reformBtn = (TextView) findViewById(R.id.tv_mocklist_item_reform_btn);
        reportBtn = (TextView) findViewById(R.id.tv_mocklist_item_report_btn);
        unfinishedTextView = (TextView) findViewById(R.id.tv_mocklist_item_text_unfinished);
        buttonLayout = (LinearLayout) findViewById(R.id.ll_mocklist_item_btn);
        leftView = findViewById(R.id.left_view);
        rightView = findViewById(R.id.right_view);
        bottomView = findViewById(R.id.bottom_view);

        statusBtn.setOnClickListener(this);
        reformBtn.setOnClickListener(this);
        reportBtn.setOnClickListener(this);

        // The unfinished badge gets a rounded outline: a 13 dp radius converted with
        // AppConfig.density and a 1-pixel stroke in the app main colour. It is built once here
        // rather than on every bind.
        GradientDrawable dra = new GradientDrawable();
        dra.setCornerRadius((int) (13 * AppConfig.density));
        dra.setStroke(1, getResources().getColor(R.color.app_main_color));
        unfinishedTextView.setBackgroundDrawable(dra);

    }

    @Override
    protected void release() { }

    @Override
    protected void bindData(Object obj) {
        // Even positions show the left spacer and odd positions the right one, so position 4 gets
        // left and position 5 gets right.
        if (position % 2 == 0) {
            leftView.setVisibility(View.VISIBLE);
            rightView.setVisibility(View.GONE);
        } else {
            rightView.setVisibility(View.VISIBLE);
            leftView.setVisibility(View.GONE);
        }

        // This marks the last row of cells. With count 6, positions 4 and 5 both match: 4 == 6 - 2
        // with an even count, and 5 == 6 - 1. With count 5 only position 4 matches, because 3 == 5
        // - 2 is rejected for an odd count. count stays 0 until setCount is called, and until then
        // no non-negative position matches.
        if ((position == count - 2 && (count % 2 == 0)) || position == count - 1) {
            bottomView.setVisibility(View.VISIBLE);
        } else {
            bottomView.setVisibility(View.GONE);
        }

        paper = (PaperInfo) obj;
        titleView.setText(paper.title);
        countView.setText("" + paper.num);
        scoreView.setText("" + paper.average);
        // A value of 999 shows only the start button. A value of 0 shows the unfinished badge and
        // the continue-styled button. Every other value hides both and shows the reform/report
        // button row. Each branch sets all three visibilities, so recycled cards do not keep the
        // previous paper's state.
        if (paper.isExam == 999) {
            statusBtn.setVisibility(View.VISIBLE);
            unfinishedTextView.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            statusBtn.setText(R.string.tk_mock_start);
            statusBtn.setTextColor(getResources().getColor(R.color.gen_txt_normal_content));
            statusBtn.setBackgroundResource(R.drawable.gen_bg_white_stroke_gray);
        } else if (paper.isExam == 0) {
            unfinishedTextView.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);
            statusBtn.setVisibility(View.VISIBLE);
            statusBtn.setTextColor(getResources().getColor(R.color.tk_clr_continue_do_question));
            statusBtn.setBackgroundResource(R.drawable.tk_bg_continue_do_question);
            statusBtn.setText(R.string.tk_mock_continue);
        } else {
            buttonLayout.setVisibility(View.VISIBLE);
            statusBtn.setVisibility(View.GONE);
            unfinishedTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // The status and reform buttons both send 130; the report button sends 1311.
        if (vid == R.id.tv_mocklist_item_status_btn) {
            if (listener != null) {
                listener.onEvent((short) 130, paper);
            }

        } else if (vid == R.id.tv_mocklist_item_reform_btn) {
            if (listener != null) {
                listener.onEvent((short) 130, paper);
            }

        } else if (vid == R.id.tv_mocklist_item_report_btn) {
            if (listener != null) {
                listener.onEvent((short) 1311, paper);
            }
        }
    }

    /**
     * Call this with the list size before the cells are bound, or the bottom spacer check above
     * cannot match.
     */
    public void setCount(int count) {
        this.count = count;
    }

}
