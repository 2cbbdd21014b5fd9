/*
 * Fetches sign-in days and activities for a range of months and puts them into maps keyed by date.
 * The caller sets the start and end months and may pass its own maps through setSignDays and
 * setActivities before the request runs. buildParams sends the months with the current primary
 * category. parseData adds entries to those maps and creates a map only when none was supplied.
 * The first sign and the last activity are kept separately and read through their getters.
 */
package com.belrefen.option.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.option.model.ActivityInfo;
import com.belrefen.option.model.SignDay;
import com.belrefen.util.net.ResultCallback;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarRequest extends JsonApiRequest {

    /** <日期, 签到> */
    private Map<String, SignDay> signDays;

    /** <作息日期, 作息> */
    private Map<String, ActivityInfo> activities;

    /**
     * Sent as start_month. It must be set before the parameters are built, or a null value goes
     * into the map.
     */
    private String startMonth;

    private String endMonth;

    /**
     * Comes from sign_info.first_sign, and only its date is filled in.
     */
    private SignDay firstSign;

    /**
     * Comes from activity_info.last_activity and is parsed the same way as a list entry.
     */
    private ActivityInfo lastActivity;

    public CalendarRequest(ResultCallback l, short rc) {
        super(l, rc);
    }

    @Override
    protected Map<String, String> buildParams() {
        url = ApiUrls.otherUrl;

        Map<String, String> p = new ArrayMap<String, String>();
        p.put("start_month", startMonth);
        p.put("end_month", endMonth);
        // Adding an empty string makes the id a string. A null id would be sent as the text null.
        p.put("project_id", UserAccount.getInstance().getPrimaryCategoryId() + "");
        // Adds the session fields and the calender action name. DoItemNumRequest uses the same
        // otherUrl with a different action name.
        ApiUrls.putSessionParams(p, "calender");

        return p;
    }

    @Override
    protected void parseData(String dataString) throws JSONException {

        // A null or empty body leaves every result field and map untouched.
        if (!CommonUtils.isNullOrEmpty(dataString)) {
            JSONObject dataObj = new JSONObject(dataString);
            SignDay sd;

            JSONObject signInfo = dataObj.optJSONObject("sign_info");
            if (null != signInfo) {
                JSONArray signDaysArray = signInfo.optJSONArray("sign_list");
                if (null != signDaysArray && signDaysArray.length() > 0) {
                    // A map is created only when none was set, so entries go into the caller's
                    // map. No getter returns either map.
                    if (null == signDays)
                        signDays = new ArrayMap<String, SignDay>();
                    for (int i = 0, len = signDaysArray.length(); i < len; i++) {
                        JSONObject t = signDaysArray.optJSONObject(i);
                        if (null != t) {
                            String date = t.optString("today");
                            // Entries without a date are skipped, and a repeated date replaces the
                            // earlier SignDay. Only the date is set, so the sign flag and counts
                            // stay 0.
                            if (!CommonUtils.isNullOrEmpty(date)) {
                                sd = new SignDay();
                                sd.setDate(date);
                                signDays.put(date, sd);
                            }
                        }
                    }
                }
            }

            // Read only when sign_info exists. Otherwise firstSign keeps its earlier value, which
            // is null on a fresh request.
            JSONObject firstSignObj = null != signInfo ? signInfo.optJSONObject("first_sign") : null;
            if (null != firstSignObj) {
                firstSign = new SignDay();
                firstSign.setDate(firstSignObj.optString("today"));
            }

            JSONObject actInfo = dataObj.optJSONObject("activity_info");
            if (null != actInfo) {
                JSONArray acts = actInfo.optJSONArray("activity_list");
                if (null != acts && acts.length() > 0) {
                    if (null == activities)
                        activities = new ArrayMap<String, ActivityInfo>();
                    for (int i = 0, len = acts.length(); i < len; i++) {
                        JSONObject t = acts.optJSONObject(i);
                        if (null != t) {
                            ActivityInfo ai = new ActivityInfo(t);
                            // Keyed by note date, and a later activity with the same date replaces
                            // the earlier one. Unlike the sign days, no check for an empty date is
                            // made here.
                            activities.put(ai.getNoteDate(), ai);
                        }
                    }
                }
            }
            // Read only when activity_info exists. Otherwise lastActivity keeps its earlier value.
            JSONObject lastActInfo = null != actInfo ? actInfo.optJSONObject("last_activity") : null;
            if (null != lastActInfo) {
                lastActivity = new ActivityInfo(lastActInfo);
            }
        }
    }

    public void setSignDays(Map<String, SignDay> signDays) {
        this.signDays = signDays;
    }

    public void setStartMonth(String startMonth) {
        this.startMonth = startMonth;
    }

    public void setActivities(Map<String, ActivityInfo> activities) {
        this.activities = activities;
    }

    public void setEndMonth(String endMonth) {
        this.endMonth = endMonth;
    }

    public SignDay getFirstSign() {
        return firstSign;
    }

    public ActivityInfo getLastActivity() {
        return lastActivity;
    }
}
