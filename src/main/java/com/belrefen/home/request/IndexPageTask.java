/*
 * Requests the index page with a signed kJCYIndexPage call and, on status 100, parses the data
 * field into HomeData. doSimpleRequest just returns that result.
 */
package com.belrefen.home.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.config.ApiUrls;
import com.belrefen.account.model.UserAccount;
import com.belrefen.home.model.HomeData;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexPageTask extends AsyncRequest {

	private String version;

	public IndexPageTask(String projectType, ResultCallback aCallback, short aid) {
		super(aCallback, aid);

		// The constructor argument is sent as the version parameter.
		this.version = projectType;
		delayMillis = 0;
	}

	@Override
	protected Map<String, String> buildParams() {
		url = ApiUrls.otherUrl;
		Map<String, String> params = new ArrayMap<>();

		params.put("project_id",
				UserAccount.getInstance().getPrimaryCategoryId());
		params.put("subject_id",
				UserAccount.getInstance().getSecondaryCategoryId());
		params.put("version", version);

		ApiUrls.putSignedParams(params, "kJCYIndexPage");

		return params;
	}

	public String ret;
	public int status;
	public String data;
	private HomeData homeData;

	@Override
	protected void onStringReceived(String jsonStr) throws JSONException {
		JSONObject obj = new JSONObject(jsonStr);
		// getInt and getString throw JSONException when status or ret is missing, so neither field
		// is optional here.
		status = obj.getInt("status");
		ret = obj.getString("ret");
		if (status == 100) {
			// optString turns a nested data object into its JSON text, which is the string form
			// HomeData.parse takes.
			data = obj.optString("data");
			homeData = HomeData.parse(data);
		}
	}

	public HomeData doSimpleRequest() {
		return homeData;
	}

}
