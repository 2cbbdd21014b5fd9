/*
 * Fetches the top-level chapter categories for the current account and turns the reply array into
 * Chapter objects. The two constructors differ only in the target URL and in whether an
 * icid_module value is added. The category ids, the empty-chapter flag and the signature are added
 * in buildParams, so they reflect the account at send time.
 */
package com.belrefen.tiku.paper;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.tiku.model.Chapter;
import com.belrefen.util.net.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstCateRequest extends JsonApiRequest {
    private Map<String, String> params13 = new ArrayMap<>();

    public List<Chapter> categories;

    public FirstCateRequest(ResultCallback callback, short msgId) {
        super(callback, msgId);
        url = ApiUrls.apiBase;
    }

    public FirstCateRequest(ResultCallback callback, short msgId, int id) {
        super(callback, msgId);
        params13.put("icid_module", "" + id);
        url = ApiModules.TIKU_MODULE;
    }

    @Override
    protected Map<String, String> buildParams() {
        params13.put("project_id",
                UserAccount.getInstance().getPrimaryCategoryId());
        params13.put("subject_id",
                UserAccount.getInstance().getSecondaryCategoryId());

        /**
         * 是否需要返回空章节标记
         */
        params13.put("empty_find_first", "y");

        ApiModules.putSignedParams(params13, "getFirstCate");

        return params13;
    }

    @Override
    protected void parseData(String data) throws JSONException {
        // Releases the parameter map, which is no longer needed once the reply has arrived.
        params13 = null;

        // The reply must be a JSON array of objects: an entry that is not an object throws
        // JSONException and stops parsing. An empty array yields an empty list.
        JSONArray array = new JSONArray(data);
        categories = new ArrayList<>();
        JSONObject json;
        Chapter cate;
        int length = array.length();
        for (int i = 0; i < length; i++) {
            json = array.getJSONObject(i);
            cate = new Chapter(json);
            categories.add(cate);
        }
    }
}
