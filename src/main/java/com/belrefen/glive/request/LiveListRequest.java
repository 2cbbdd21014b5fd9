/*
 * Requests the live sessions of one date for the user's current project and subject, and parses
 * them into LiveInfo objects for LiveListController.
 */
package com.belrefen.glive.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.glive.model.LiveInfo;
import com.belrefen.util.net.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播列表
 */
public class LiveListRequest extends JsonApiRequest {

	/**
	 * Null until a reply with a non-empty glive_list arrives; the controller then shows empty plus
	 * retry.
	 */
	private List<LiveInfo> liveList;
	private String date;

	public LiveListRequest(ResultCallback callback, short code, String date) {
		super(callback, code);
		setRequestMethod(1);
		this.date = date;
	}

	@Override
	protected Map<String, String> buildParams() {
		url = ApiUrls.gLiveUrl;
		Map<String, String> paramMap = new ArrayMap<>();
		// The date text is sent as given, and each parsed entry is later stamped with it as its
		// liveName.
		paramMap.put("the_date", date);
		paramMap.put("project_id", UserAccount.getInstance().getPrimaryCategoryId());
		paramMap.put("subject_id", UserAccount.getInstance().getSecondaryCategoryId());
		ApiUrls.putSessionParams(paramMap, "liveList");
		return paramMap;
	}

	@Override
	protected void parseData(String data) throws JSONException {
		if (!CommonUtils.isNullOrEmpty(data)) {
			JSONObject jsonObject = new JSONObject(data);
			JSONArray array = jsonObject.optJSONArray("glive_list");

			if (array != null && array.length() > 0) {
				liveList = new ArrayList<>();
				JSONObject jo;
				for (int i = 0; i < array.length(); i++) {
					// Non-object entries are skipped, so the list may be shorter than the array;
					// malformed JSON throws JSONException.
					jo = array.optJSONObject(i);
					if (jo == null) {
						continue;
					}
					LiveInfo li = new LiveInfo(jo);
					li.setLiveName(date);
					liveList.add(li);
				}
			}
		}
	}

	public List<LiveInfo> getLiveList() {
		return liveList;
	}
}
