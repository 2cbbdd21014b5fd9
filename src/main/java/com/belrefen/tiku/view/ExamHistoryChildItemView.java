package com.belrefen.tiku.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrefen.common.stat.CommonUtils;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.PracticeList;
import com.belrefen.util.ui.view.AbsLinearLayout;

/**
 * Row for one paper log within a practice history group. The inherited position selects which
 * log entry of the bound PracticeList is shown.
 */
public class ExamHistoryChildItemView extends AbsLinearLayout implements View.OnClickListener {

    private PracticeList historyData;
    private TextView paperTitle;
    private TextView timeText;
    private TextView continueBtn;
    private TextView reportBtn;

    public ExamHistoryChildItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void initViews() {
        paperTitle = (TextView) findViewById(R.id.tk_paper_title);
        timeText = (TextView) findViewById(R.id.tk_time_text);

        continueBtn = (TextView) findViewById(R.id.tk_continue_btn);
        reportBtn = (TextView) findViewById(R.id.tk_report_btn);

        continueBtn.setOnClickListener(this);
        reportBtn.setOnClickListener(this);
    }

    @Override
    protected void bindData(Object object) {
        historyData = (PracticeList) object;
        // position must be a valid index into getLogs(), otherwise get throws.
        PracticeList.PaperLog log = historyData.getLogs().get(position);
        paperTitle.setText(log.getTitle());
        timeText.setText(CommonUtils.formatDate(log.getModifyDate(), "yyyy-MM-dd HH:mm"));

        int status = log.getStatus();
        // Status 0 means the paper is unfinished and shows "continue". Any other status shows
        // "report".
        continueBtn.setVisibility(status == 0 ? VISIBLE : GONE);
        reportBtn.setVisibility(status != 0 ? VISIBLE : GONE);

    }

    @Override
    protected void release() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tk_continue_btn) {
            if (listener != null) {
                // Event 102 carries the whole PracticeList. Event 101 also passes position so
                // the receiver can find the log.
                listener.onEvent((short) 102, historyData);
            }
        } else if (id == R.id.tk_report_btn) {
            if (listener != null) {
                listener.onEvent((short) 101, historyData, position);
            }
        }
    }
}
