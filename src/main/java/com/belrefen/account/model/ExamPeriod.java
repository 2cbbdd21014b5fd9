/*
 * Builds one selectable exam-period entry from a JSON object. It reads start_time and end_time and
 * derives the display label once, at construction. Callers set the selected flag and read it back
 * when rendering.
 */
package com.belrefen.account.model;

import org.json.JSONObject;

import com.belrefen.common.stat.DateFormatUtil;

public class ExamPeriod {

    private String displayText;
    private boolean selected;
    private long startTime;
    private long endTime;

    public ExamPeriod(JSONObject mJsonObj) {
        if (mJsonObj != null){
            startTime = mJsonObj.optLong("start_time");
            endTime = mJsonObj.optLong("end_time");
            // When both ends format to the same compact text, the label is that text alone.
            // Otherwise it is the compact start, a hyphen, then the end in plain format. A null
            // object leaves both times at 0 and the label null.
            if (DateFormatUtil.formatSecondsCompact(startTime).equals(DateFormatUtil.formatSecondsCompact(endTime))){
                displayText = DateFormatUtil.formatSecondsCompact(startTime);
            }else {
                String time1 = DateFormatUtil.formatSecondsCompact(startTime);
                String time2 = DateFormatUtil.formatSecondsPlain(endTime);
                displayText = time1 + '-' + time2;
            }
        }
    }

    public long getStartTime() {
        return startTime;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getDisplayText() {
        return displayText;
    }

    public boolean isSelected() {
        return selected;
    }


}
