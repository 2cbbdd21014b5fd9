/*
 * Fetches one banner for a given type and the user's primary category through a signed getDownImg
 * call. It stores the banner only when the reply reports status 100.
 */
package com.belrefen.home.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.config.ApiUrls;
import com.belrefen.account.model.UserAccount;
import com.belrefen.home.model.BannerItem;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DownImgTask extends AsyncRequest {

	public DownImgTask(ResultCallback aCallback, short aid, int type) {
		super(aCallback, aid);
		this.type = type;
		url = ApiUrls.apiRootPath;
		// Sets the inherited delayMillis to 1000, while the other tasks here that set it use 0.
		delayMillis = 1000;
	}

	private int type;

	@Override
	protected Map<String, String> buildParams() {
		Map<String, String> params = new ArrayMap<>();
		params.put("type", "" + type);
		params.put("project_id", UserAccount.getInstance()
				.getPrimaryCategoryId());
		ApiUrls.putSignedParams(params, "getDownImg");
		return params;
	}

	public BannerItem banner;

	@Override
	protected void onStringReceived(String jsonStr) throws JSONException {
		JSONObject obj = new JSONObject(jsonStr);
		int status = obj.optInt("status");
		// For any other status banner stays null. It is also null when data is missing or is not
		// an object.
		if (status == 100) {
			banner = BannerItem.fromJson(obj.optJSONObject("data"));
		}
	}
}
