/*
 * Requests one page of past live sessions for the user's current project and subject, and parses
 * the reply into LiveInfo objects for HistoryLiveController.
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
 * 历史直播列表请求
 */
public class HistoryLiveListRequest extends JsonApiRequest {

	/**
	 * Null until a reply with a non-empty glive_list arrives; the controller reads null as no
	 * data.
	 */
	private List<LiveInfo> historyList;
	/**
	 * 当前第N页
	 */
	private int pageNum;

	public HistoryLiveListRequest(ResultCallback callback, short code, int pageNum) {
		super(callback, code);
		this.pageNum = pageNum;
		setRequestMethod(1);
	}

	@Override
	protected Map<String, String> buildParams() {
		// Sets the target url before returning the parameters; page_num is sent as decimal text,
		// and the session parameters are added under the name historyLiveList.
		url = ApiUrls.gLiveUrl;
		Map<String, String> paramMap = new ArrayMap<>();
		paramMap.put("project_id", UserAccount.getInstance().getPrimaryCategoryId());
		paramMap.put("subject_id", UserAccount.getInstance().getSecondaryCategoryId());
		paramMap.put("page_num", String.valueOf(pageNum));
		ApiUrls.putSessionParams(paramMap, "historyLiveList");
		return paramMap;
	}

	@Override
	protected void parseData(String data) throws JSONException {
		// Text that is not valid JSON throws JSONException from the constructor below; entries
		// that are not JSON objects are skipped, so the list can be shorter than the array.
		if (!CommonUtils.isNullOrEmpty(data)) {
			JSONObject jsonObject = new JSONObject(data);
			JSONArray array = jsonObject.optJSONArray("glive_list");

			if (array != null && array.length() > 0) {
				historyList = new ArrayList<>();
				JSONObject jo;
				for (int i = 0; i < array.length(); i++) {
					jo = array.optJSONObject(i);
					if (jo == null) {
						continue;
					}
					LiveInfo li = new LiveInfo(jo);
					historyList.add(li);
				}
			}
		}
	}

	public List<LiveInfo> getHistoryList() {
		return historyList;
	}
}
