/*
 * Posts a signed signIn call for the given project id. When the inherited status is 100, it reads
 * the sign flag and three coin strings from the reply.
 */
package com.belrefen.home.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInTask extends JsonApiRequest {

	private String projectId;

	public SignInTask(String projectType, ResultCallback aCallback, short aid) {
		super(aCallback, aid);

		this.projectId = projectType;
		delayMillis = 0;
	}

	@Override
	protected Map<String, String> buildParams() {
		url = ApiUrls.signUrl;
		Map<String, String> params = new ArrayMap<>();
		params.put("project_id", projectId);
		ApiUrls.putSignedParams(params, "signIn");

		return params;
	}

	public int sign;
	public String coinNum = null;
	public String coinMsg = null;
	public String coinGet = null;

	@Override
	protected void parseData(String jsonStr) throws JSONException {
		if (CommonUtils.isNullOrEmpty(jsonStr))
			return;
		JSONObject obj = new JSONObject(jsonStr);
		// status is not set in this method; it comes from the base class. For any other status the
		// coin fields stay null and sign stays 0.
		if (status == 100) {
			// These getInt and getString reads throw JSONException if any of the keys is missing.
			sign = obj.getInt("sign");
			coinNum = obj.getString("coin_num");
			coinMsg = obj.getString("coin_msg");
			coinGet = obj.getString("coin_get");
		}
	}

}
