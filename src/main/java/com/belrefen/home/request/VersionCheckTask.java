/*
 * Reports the installed version, SDK level, device id and channel through a session getVersion
 * call, then writes the server's version info into the shared AppState singleton. buildParams must
 * run before parseData, because it records the local version code that parseData compares against.
 */
package com.belrefen.home.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.stat.AppConfig;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.util.AppState;
import com.belrefen.util.net.ResultCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheckTask extends JsonApiRequest {

	public VersionCheckTask(ResultCallback aCallback, short aid, Context context) {
		super(aCallback, aid);

		this.context = context;
	}

	@Override
	protected Map<String, String> buildParams() {

		// Read at build time and kept in localVersion for the update check in parseData.
		localVersion = CommonUtils.getVersionCode(context);

		String deviceId = CommonUtils.getDeviceId(context);
		Map<String, String> params = new ArrayMap<>();

		params.put("phoneModel", "1");
		params.put("appVersion", "" + localVersion);
		params.put("phoneVersion", "" + android.os.Build.VERSION.SDK_INT);
		params.put("deviceVersion", deviceId);
		params.put("channel", AppConfig.utmSource);
		ApiUrls.putSessionParams(params, apiName);
		url = ApiUrls.versionUrl;
		return params;
	}

	private int localVersion;

	@Override
	protected void parseData(String json) throws JSONException {

		JSONObject obj = new JSONObject(json);
		// isNull is true for a missing key or a JSON null, so AppState is left untouched in both
		// cases.
		if (!obj.isNull("listReturn")) {
			JSONObject jsonobj = obj.optJSONObject("listReturn");
			AppState.getInstance().type = jsonobj.optInt("vtype");
			AppState.getInstance().title = jsonobj.optString("vtitle");
			AppState.getInstance().content = jsonobj.optString("vinfo");
			AppState.getInstance().extra = jsonobj.optString("vpath").trim();
			AppState.getInstance().count = jsonobj.optInt("appVersion");

			// The update flags change only when vtype is positive. Then both paused and loading
			// become true when the server's appVersion exceeds the local one: 120 against 118
			// gives true, and 118 against 118 gives false.
			if (AppState.getInstance().type > 0) {
				boolean needUpdate = AppState.getInstance().count > localVersion;
				AppState.getInstance().paused = needUpdate;
				AppState.getInstance().loading = needUpdate;
			}
		}
	}

	private final String apiName = "getVersion";
	private Context context;

}
