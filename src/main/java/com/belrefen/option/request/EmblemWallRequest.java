/*
 * Fetches the user's emblems for the primary category from signUrl with the getEmblemInfo action.
 * parseData turns each object in emblem_info into an Emblem and also keeps the emblem_wall_url
 * string.
 */
package com.belrefen.option.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.option.model.Emblem;
import com.belrefen.util.net.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmblemWallRequest extends JsonApiRequest {

	private String wallUrl;
	
	private List<Emblem> emblems;

	public EmblemWallRequest(ResultCallback l, short rc) {
		super(l, rc);
	}

	@Override
	protected Map<String, String> buildParams() {
		url = ApiUrls.signUrl;

		Map<String, String> p = new ArrayMap<String, String>();
		p.put("project_id", UserAccount.getInstance().getPrimaryCategoryId() + "");
		ApiUrls.putSessionParams(p, "getEmblemInfo");

		return p;
	}

	@Override
	protected void parseData(String dataString) throws JSONException {
		if (!CommonUtils.isNullOrEmpty(dataString)) {
			JSONObject dataObj = new JSONObject(dataString);

			JSONArray ja = dataObj.optJSONArray("emblem_info");
			// When emblem_info is missing or empty, no list is created, so getEmblems returns null
			// rather than an empty list on a fresh request.
			if (null != ja && ja.length() > 0) {
				emblems = new ArrayList<Emblem>();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject obj = ja.optJSONObject(i);
					// Array entries that are not objects are skipped, so the list can be shorter
					// than the array.
					if (null != obj)
						emblems.add(new Emblem(obj));
				}
			}
			// Read even when no emblems came back. A missing key gives an empty string.
			wallUrl = dataObj.optString("emblem_wall_url");
		}
	}

	public List<Emblem> getEmblems() {
		return emblems;
	}

	public String getWallUrl() {
		return wallUrl;
	}
}
