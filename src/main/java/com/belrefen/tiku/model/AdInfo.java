/*
 * Holds one advertisement entry read from a JSON object; missing keys become an empty string, 0 or
 * 0L through the opt accessors, so a partial object never throws.
 */
package com.belrefen.tiku.model;

import org.json.JSONObject;

public class AdInfo {

    /**
     * Leaves every field at its Java default, so strings are null here rather than the empty
     * strings the JSON constructor gives.
     */
    public AdInfo() {
    }

    public AdInfo(JSONObject obj) {
        title = obj.optString("title");
        adType = obj.optInt("ad_type");
        picUrl = obj.optString("picurl");
        subjectId = obj.optInt("subject_id");
        linkUrl = obj.optString("linkurl");
        adTypeId = obj.optInt("ad_type_id");
        startTime = obj.optLong("starttime");
    }

    private String title;
    private int adType;
    private String picUrl;
    private int subjectId;
    private String linkUrl;
    private int adTypeId;
    private long startTime;

    public String getTitle() {
        return title;
    }

    public int getAdType() {
        return adType;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public long getStartTime() {
        return startTime;
    }
}
