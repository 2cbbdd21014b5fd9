/*
 * Holds one feedback entry from the server: the user's text, the reply, a send time and a numeric
 * status that FeedbackItemView switches on to choose how the entry is drawn.
 */
package com.belrefen.setting.feedback;

public class FeedbackItem {

    private String id;
    private long time;
    private String content;//反馈
    private String ret;//回复内容
    private int status;

    public FeedbackItem() {
    }

    public String getContent() {
        return content;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRet() {
        return ret;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Parses the text with Integer.valueOf, so a null or non-numeric status throws
     * NumberFormatException.
     */
    public void setStatus(String status) {
        this.status = Integer.valueOf(status);
    }

    public long getTime() {
        return time;
    }

    public void setId(String id) {
        this.id = id;
    }
}
