/*
 * Requests the code info for the user's primary category as a guest call and copies url, title and
 * showtitle from the weixin-code object in the reply.
 */
package com.belrefen.home.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.config.ApiUrls;
import com.belrefen.account.model.UserAccount;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinCodeTask extends JsonApiRequest {

	@Override
	protected Map<String, String> buildParams() {
		// This url is the inherited request endpoint; the reply's link goes to url2 so the two
		// don't clash.
		url = ApiUrls.otherUrl;
		Map<String, String> params = new ArrayMap<>();

		ApiUrls.putGuestParams(params, "getWeixinCode");
		params.put("project_id",
				UserAccount.getInstance().getPrimaryCategoryId());
		return params;
	}

	public String url2;
	public String title;
	public String showTitle;

	@Override
	protected void parseData(String json) throws JSONException {

		JSONObject obj = new JSONObject(json);

		JSONObject jsonObj = obj.getJSONObject("weixin-code");

		// url and title are required and throw JSONException when missing, while showtitle falls
		// back to an empty string.
		url2 = jsonObj.getString("url");
		title = jsonObj.getString("title");
		showTitle = jsonObj.optString("showtitle");

	}

	public WeixinCodeTask(ResultCallback aCallback, short aid) {
		super(aCallback, aid);
	}

}
