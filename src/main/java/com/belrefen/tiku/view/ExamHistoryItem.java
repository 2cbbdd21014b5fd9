/*
 * Fills a practice-record row from a PracticeList, showing its name plus either the formatted time
 * or a status image.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrefen.common.stat.CommonUtils;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.PracticeList;
import com.belrefen.util.ui.view.AbsLinearLayout;

/**
 * List row for one practice record. It shows the name and, when getPaperStatus() is 1, the formatted
 * time.
 */
public class ExamHistoryItem extends AbsLinearLayout {
    private ImageView statusImage;
    private TextView titleText;
    private TextView timeText;

    public ExamHistoryItem(Context context) {
        super(context);
    }

    public ExamHistoryItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExamHistoryItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        statusImage = (ImageView) findViewById(R.id.tk_exam_status_img);
        titleText = (TextView) findViewById(R.id.tk_exam_title_text);
        timeText = (TextView) findViewById(R.id.tk_exam_time_text);
    }


    @Override
    protected void bindData(Object object) {
        PracticeList item = (PracticeList) object;
        titleText.setText(item.getName());

        // Status 1 hides the image and shows the time from formatDateTime. Every other status
        // shows the image and clears the text, so a reused row does not keep an earlier time.
        if (item.getPaperStatus() == 1) {
            statusImage.setVisibility(GONE);
            timeText.setText(CommonUtils.formatDateTime(item.getTime()));
        } else {
            statusImage.setVisibility(VISIBLE);
            timeText.setText("");
        }
    }

    @Override
    protected void release() {
    }
}
