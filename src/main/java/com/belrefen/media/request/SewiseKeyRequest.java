/*
 * Requests a content key for one VideoItem from the course-learning API and decrypts it into
 * sewiseKey. The constructor builds the parameter map and a signature from the account's student
 * and session ids; buildParams hands the map to the base request, and parseData later splits that
 * same signature into the AES key and IV.
 */
package com.belrefen.media.request;

import android.util.SparseIntArray;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.stat.Base64Codec;
import com.belrefen.media.VideoItem;
import com.belrefen.util.net.ResultCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SewiseKeyRequest extends JsonApiRequest {

	/** API名称 */
	private String apiName = "getSewiseKey";
	public String sewiseKey;
	private HashMap<String, String> params4;

	private String sign;

	public SewiseKeyRequest(ResultCallback callback, short typeId,
			VideoItem vitem) {
		super(callback, typeId);
		url = ApiUrls.courseLearningUrl;
		initParams(vitem);
	}

	private void initParams(VideoItem vitem) {
		params4 = new HashMap<String, String>();

		// Each parameter is added only when present: sourceid when non-empty, course_id from
		// getIndex and live_id from getProgress when positive, and subject_id from getTotal only
		// for type 2 items with a positive value.
		String sourceId = vitem.getLocalUrl();
		if (sourceId != null && sourceId.length() > 0) {
			params4.put("sourceid", sourceId);
		}

		int courseId = vitem.getIndex();
		if (courseId > 0) {
			params4.put("course_id", String.valueOf(courseId));
		}
		int liveId = vitem.getProgress();
		if (liveId > 0) {
			params4.put("live_id", String.valueOf(liveId));
		}

		if (vitem.getType() == 2) {
			int subjectId = vitem.getTotal();
			if (subjectId > 0) {
				params4.put("subject_id", String.valueOf(subjectId));
			}
		}

		// 由账号与会话生成签名
		sign = ApiUrls.generateToken(
				UserAccount.getInstance().getStudentId() + "", UserAccount
						.getInstance().getSessionId(), apiName);

		ApiUrls.putSignedParams(params4, apiName);

	}

	@Override
	protected Map<String, String> buildParams() {
		return params4;
	}

	@Override
	protected void parseData(String json) throws JSONException {
		JSONObject jobject = new JSONObject(json);
		// getJSONObject and getString throw JSONException when "sewise" or "key_iv" is missing,
		// leaving sewiseKey unset.
		JSONObject sewise = jobject.getJSONObject("sewise");
		String key_iv = sewise.getString("key_iv");

		// Two layers, in this order: Base64 decoding first, then AES with key and iv taken from
		// sign.
		// 签名前半为密钥,后半为向量
		int cs = sign.length() / 2;
		String key = sign.substring(0, cs);
		String iv = sign.substring(cs);
		key_iv = Base64Codec.decryptAes(Base64Codec.decode(key_iv), key, iv);
		sewiseKey = key_iv;
	}

	@Override
	protected SparseIntArray doRequest() {
		// The base result gets one extra entry with key 2100 and value 0.
		SparseIntArray arr = super.doRequest();
		arr.put(2100, 0);
		return arr;
	}
}
