/*
 * Asks otherUrl, with the getStudentDoItemNum action, for how many items the student has done in
 * the primary category. It keeps the do-num value from the response object.
 */
package com.belrefen.option.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.util.net.ResultCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DoItemNumRequest extends JsonApiRequest {

    private int doNum;

    public DoItemNumRequest(ResultCallback l, short rc) {
        super(l, rc);
    }

    @Override
    protected Map<String, String> buildParams() {
        this.url = ApiUrls.otherUrl;

        Map<String, String> p = new ArrayMap<>();
        // The id goes in as returned, with no string conversion, unlike the requests that add an
        // empty string.
        p.put("project_id", UserAccount.getInstance().getPrimaryCategoryId());
        ApiUrls.putSessionParams(p, "getStudentDoItemNum");

        return p;
    }

    @Override
    protected void parseData(String dataString) throws JSONException {
        if (!CommonUtils.isNullOrEmpty(dataString)) {
            JSONObject dataObj = new JSONObject(dataString);
            // A missing do-num key gives 0. An empty body leaves doNum at its earlier value, which
            // is 0 on a fresh request.
            doNum = dataObj.optInt("do-num");
        }
    }

    /**
     * 获取刷题数
     *
     * @return 刷题数
     */
    public int getDoNum() {
        return doNum;
    }
}
