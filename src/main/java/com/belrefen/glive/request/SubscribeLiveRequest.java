/*
 * Sends a subscribe flag for one live session, identified by glive_id, to the live endpoint
 * together with the user's project and the session parameters.
 */
package com.belrefen.glive.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.Map;

/**
 * 预约直播
 */
public class SubscribeLiveRequest extends JsonApiRequest {
	/**
	 * 直播ID
	 */
	private long gliveId;
	/**
	 * 预约标记
	 */
	private int subFlag;

	public SubscribeLiveRequest(ResultCallback callback, short code,
	                            long gliveId, int subFlag) {
		super(callback, code);
		this.gliveId = gliveId;
		this.subFlag = subFlag;
		setRequestMethod(1);
	}

	@Override
	protected Map<String, String> buildParams() {
		url = ApiUrls.gLiveUrl;
		Map<String, String> paramMap = new ArrayMap<>();
		paramMap.put("project_id", UserAccount.getInstance().getPrimaryCategoryId());
		paramMap.put("glive_id", String.valueOf(gliveId));
		// The flag is sent as decimal text; LiveInfo treats 1 as subscribed.
		paramMap.put("issub", String.valueOf(subFlag));
		ApiUrls.putSessionParams(paramMap, "subGLive");
		return paramMap;
	}

	/**
	 * Nothing from the reply body is kept.
	 */
	@Override
	protected void parseData(String data) {

	}
}
