/*
 * Requests the home page as a session call and hands the reply text to HomeData.parse. rawData
 * keeps the same text for callers that need it.
 */
package com.belrefen.home.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.config.ApiUrls;
import com.belrefen.account.model.UserAccount;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.home.model.HomeData;
import com.belrefen.util.net.ResultCallback;

import java.util.Map;

public class HomePageTask extends JsonApiRequest {

    public HomePageTask(ResultCallback aCallback, int reStartType, short aid) {
        super(aCallback, aid);

        // All parameters are built once here, from the account state at construction time, so
        // later account changes don't reach this request.
        setRequestMethod(1);
        params3 = new ArrayMap<String, String>();
        params3.put("project_id", "" + UserAccount.getInstance().getPrimaryCategoryId());
        params3.put("subject_id", "" + UserAccount.getInstance().getSecondaryCategoryId());
        params3.put("student_id", "" + UserAccount.getInstance().getStudentId());
        params3.put("re_start_type", "" + reStartType);
        params3.put("index_type", "yhzp");
        ApiUrls.putSessionParams(params3, "home");
    }

    private Map<String, String> params3;

    @Override
    protected Map<String, String> buildParams() {
        url = ApiUrls.startPageUrl;
        return params3;
    }

    public String rawData;
    private HomeData homeData;

    @Override
    protected void parseData(String jsonStr) {
        // An empty reply leaves both rawData and homeData null.
        if (CommonUtils.isNullOrEmpty(jsonStr))
            return;

        rawData = jsonStr;

        // homeData is also null when the text is not valid JSON, because parse returns null in
        // that case.
        homeData = HomeData.parse(jsonStr);
    }

    public HomeData getHomeData() {
        return homeData;
    }

}
