/*
 * Binds a PracticeList to a history group header, showing its name and choosing buttons by paper
 * status. Clicks on the redo and continue buttons become listener events that carry the bound
 * PracticeList.
 */
package com.belrefen.tiku.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.PracticeList;
import com.belrefen.util.ui.view.AbsLinearLayout;

/**
 * Group header row for a practice history entry. Its buttons depend on getPaperStatus(): 0 shows
 * continue and unfinished, any other value shows redo and report.
 */
public class ExamHistoryGroupItemView extends AbsLinearLayout implements View.OnClickListener {

    private TextView paperTitle;
    private TextView redoBtn;
    private TextView continueBtn;
    private TextView reportBtn;
    private TextView unfinishedBtn;

    /**
     * Kept from bindData so that click events can pass the same object.
     */
    private PracticeList historyData;

    public ExamHistoryGroupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void initViews() {
        paperTitle = (TextView) findViewById(R.id.tk_paper_title);
        redoBtn = (TextView) findViewById(R.id.tk_redo_btn);
        continueBtn = (TextView) findViewById(R.id.tk_continue_btn);
        reportBtn = (TextView) findViewById(R.id.tk_repot_btn);
        unfinishedBtn = (TextView) findViewById(R.id.tk_unfinished_btn);


        // Only redo and continue get click listeners, so only those two buttons produce events.
        redoBtn.setOnClickListener(this);
        continueBtn.setOnClickListener(this);
    }

    @Override
    protected void bindData(Object object) {
        historyData = (PracticeList) object;

        paperTitle.setText(historyData.getName());

        int state = historyData.getPaperStatus();

        // Status 0 is the only value that shows continue and unfinished. Any other value, negative
        // ones included, shows redo and report.
        redoBtn.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
        reportBtn.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
        continueBtn.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        unfinishedBtn.setVisibility(state == 0 ? View.VISIBLE : View.GONE);

    }

    @Override
    protected void release() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tk_redo_btn) {
            if (listener != null) {
                listener.onEvent((short) 100, historyData);
            }
        } else if (id == R.id.tk_continue_btn) {
            if (listener != null) {
                listener.onEvent((short) 102, historyData);
            }
        }
    }
}
