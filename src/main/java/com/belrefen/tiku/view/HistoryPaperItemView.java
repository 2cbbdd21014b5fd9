/*
 * Shows one saved paper or chapter-practice record from a Statistics object: its name, a formatted
 * time, and a set of action buttons chosen by its status. A status of 0 shows the continue button
 * and the tk_paper_no_finish view; any other status shows the redo and report buttons instead.
 * Each button click is passed to the inherited listener as a short event code together with the
 * bound Statistics, so the host decides what redo, report or continue actually do.
 */
package com.belrefen.tiku.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrefen.common.stat.DateFormatUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Statistics;
import com.belrefen.util.ui.view.AbsLinearLayout;

/**
 * @category 自定义试卷，章节练习的item
 */

public class HistoryPaperItemView extends AbsLinearLayout implements View.OnClickListener {

    private TextView  titleView;
    private TextView  dateView;
    private TextView  continueButton;
    private TextView  reportButton;
    private TextView  redoButton;
    private View  noPaperView;

    private Statistics paper;

    public HistoryPaperItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void initViews() {

        titleView = (TextView) findViewById(R.id.tk_paper_title);
        dateView = (TextView) findViewById(R.id.tk_paper_data);
        noPaperView = findViewById(R.id.tk_paper_no_finish);
        setBackgroundResource(R.drawable.gen_bg_default_white);
        redoButton = (TextView) findViewById(R.id.tk_redo_btn);
        reportButton = (TextView) findViewById(R.id.tk_report_btn);
        continueButton = (TextView) findViewById(R.id.tk_continue_btn);

        redoButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
    }

    @Override
    protected void bindData(Object obj) {
        paper = (Statistics) obj;
        titleView.setText(paper.getName());
        // The time shown comes from getTime(), formatted as a date with the pattern below.
        dateView.setText(DateFormatUtil.formatWithPattern(paper.getTime(),
                                                          "yyyy.MM.dd   HH:mm:ss"));
        // Only 0 is tested, so every nonzero status gets the same finished layout whatever its
        // value. All four visibilities are set on each bind, so a reused row never keeps the
        // previous record's buttons.
        int answered = paper.getStatus();
        redoButton.setVisibility(answered == 0 ? View.GONE : View.VISIBLE);
        reportButton.setVisibility(answered == 0 ? View.GONE : View.VISIBLE);
        continueButton.setVisibility(answered == 0 ? View.VISIBLE : View.GONE);
        noPaperView.setVisibility(answered == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void release() { }

    @Override
    public void onClick(View v) {
        // The codes sent are 3 for redo, 2 for report and 1 for continue. Nothing is sent when no
        // listener is attached. paper is the object from the most recent bindData.
        int vid = v.getId();
        if (vid == R.id.tk_redo_btn) {
            if (listener != null) {
                listener.onEvent((short) 3, paper);
            }

        } else if (vid == R.id.tk_report_btn) {
            if (listener != null) {
                listener.onEvent((short) 2, paper);
            }

        } else if (vid == R.id.tk_continue_btn) {
            if (listener != null) {
                listener.onEvent((short) 1, paper);
            }
        }

    }

}
