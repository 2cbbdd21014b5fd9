/*
 * Fetches study-time statistics for the primary category from doTimeUrl with the
 * getStudentDoTimeInfo action. parseData turns each do-list entry into a StudyRecord with its
 * times and date. It then reads the overall time from do-all and copies the advise, average, max
 * and beat numbers. The getters read these values after parsing.
 */
package com.belrefen.option.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.stat.StudyRecord;
import com.belrefen.util.net.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyTimeRequest extends JsonApiRequest {

	private List<StudyRecord> doList;

	/**
	 * This is a long, unlike the int statistics below, because it is read with optLong.
	 */
	private long doAllTimes;

	private int adviseTime;

	private int averageTime;

	private int maxTime;
	
	private int beat;

	public StudyTimeRequest(ResultCallback l, short rc) {
		super(l, rc);
	}

	@Override
	protected Map<String, String> buildParams() {
		url = ApiUrls.doTimeUrl;

		Map<String, String> p = new ArrayMap<String, String>();
		p.put("project_id", UserAccount.getInstance().getPrimaryCategoryId());
		ApiUrls.putSessionParams(p, "getStudentDoTimeInfo");

		return p;
	}

	@Override
	protected void parseData(String dataString) throws JSONException {
		if (!CommonUtils.isNullOrEmpty(dataString)) {
			JSONObject dataObj = new JSONObject(dataString);

			JSONArray doListObj = dataObj.optJSONArray("do-list");
			if (null != doListObj && doListObj.length() > 0) {
				// A missing or empty do-list leaves doList null, not empty.
				doList = new ArrayList<StudyRecord>();
				for (int i = 0, len = doListObj.length(); i < len; i++) {
					// getJSONObject throws JSONException on an entry that is not an object, which
					// stops parsing and leaves the fields after it unread.
					JSONObject t = doListObj.getJSONObject(i);
					StudyRecord sr = new StudyRecord();
					sr.setTimes(t.optLong("times"));
					sr.setDate(t.optString("todaydate"));
					doList.add(sr);
				}
			}

			JSONObject doAllObj = dataObj.optJSONObject("do-all");
			if (null != doAllObj) {
				// Without a do-all object, doAllTimes keeps its earlier value, which is 0 on a
				// fresh request.
				doAllTimes = doAllObj.optLong("times");
			}

			// Each missing key here gives 0.
			adviseTime = dataObj.optInt("advise-time");
			averageTime = dataObj.optInt("average-time");
			maxTime = dataObj.optInt("max-time");
			beat = dataObj.optInt("beat");
		}
	}

	public List<StudyRecord> getDoList() {
		return doList;
	}

	public long getDoAllTimes() {
		return doAllTimes;
	}

	public int getAdviseTime() {
		return adviseTime;
	}

	public int getAverageTime() {
		return averageTime;
	}

	public int getMaxTime() {
		return maxTime;
	}
	
	public int getBeat() {
		return beat;
	}
}
