/*
 * Requests the app list for the user's primary category as a guest call and keeps the raw app-list
 * string from the reply.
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

public class AppListTask extends JsonApiRequest {

	private String appList;

	public AppListTask(ResultCallback aCallback, short aid) {
		super(aCallback, aid);
	}

	@Override
	protected Map<String, String> buildParams() {
		// The endpoint is set here, at parameter build time.
		url = ApiUrls.otherUrl;
		Map<String, String> params = new ArrayMap<>();
		ApiUrls.putGuestParams(params, "getAppList");
		params.put("project_id",
				UserAccount.getInstance().getPrimaryCategoryId());

		return params;
	}

	@Override
	protected void parseData(String json) throws JSONException {

		JSONObject ret = new JSONObject(json);

		// getString throws JSONException when app-list is missing and leaves appList unset, unlike
		// the opt reads used elsewhere.
		appList = ret.getString("app-list");

	}

	public String getAppList() {
		return appList;
	}
}
