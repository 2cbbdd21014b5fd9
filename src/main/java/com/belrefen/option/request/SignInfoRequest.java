/*
 * Fetches the sign-in summary for the primary category from signUrl with getSignInfo. It builds a
 * SignDay holding the consecutive count, the total count and the signed flag, and leaves its date
 * unset.
 */
package com.belrefen.option.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.option.model.SignDay;
import com.belrefen.util.net.ResultCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInfoRequest extends JsonApiRequest {

	private SignDay signDay;
	
	public SignInfoRequest(ResultCallback l, short rc) {
		super(l, rc);
	}

	@Override
	protected Map<String, String> buildParams() {
		url = ApiUrls.signUrl;

		Map<String, String> p = new ArrayMap<String, String>();
		p.put("project_id", UserAccount.getInstance().getPrimaryCategoryId()+"");
		ApiUrls.putSessionParams(p, "getSignInfo");

		return p;
	}

	@Override
	protected void parseData(String dataString) throws JSONException {

		if (!CommonUtils.isNullOrEmpty(dataString)) {
			JSONObject dataObj = new JSONObject(dataString);
			// The SignDay is built only when status equals 100. With any other status the body is
			// still parsed, so a malformed body throws, but signDay stays null on a fresh request.
			if (status == 100) {
				signDay = new SignDay();
				signDay.setContSign(dataObj.optInt("cont_sign"));
				signDay.setCountSign(dataObj.optInt("count_sign"));
				signDay.setIsSign(dataObj.optInt("is_sign"));
			}
		}
	}
	
	public SignDay getSignDay() {
		return signDay;
	}

}
