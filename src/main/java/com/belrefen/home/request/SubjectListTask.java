/*
 * Requests the subject list for a project through a signed getSubjectList call and, on status 100,
 * hands the data text to Subject.parseList.
 */
package com.belrefen.home.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.config.ApiUrls;
import com.belrefen.account.model.Subject;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubjectListTask extends AsyncRequest {

	private String projectId;

	public SubjectListTask(ResultCallback aCallback, short aid, String projectId) {
		super(aCallback, aid);

		this.projectId = projectId;
		delayMillis = 0;
	}

	@Override
	protected Map<String, String> buildParams() {
		url = ApiUrls.projectUrl;

		Map<String, String> params = new ArrayMap<>();

		params.put("project_id", projectId);

		ApiUrls.putSignedParams(params, "getSubjectList");

		return params;
	}

	public String ret;
	public int status;
	public String data;
	public List<Subject> subjects;

	@Override
	protected void onStringReceived(String jsonStr) throws JSONException {
		JSONObject obj = new JSONObject(jsonStr);
		// Unlike IndexPageTask, a missing ret or status falls back to an empty string and 0, so a
		// malformed reply just leaves subjects null.
		ret = obj.optString("ret");
		status = obj.optInt("status");
		if (status == 100) {
			data = obj.optString("data");
			// data keeps the raw text alongside the parsed list.
			subjects = Subject.parseList(data);
		}
	}
}
