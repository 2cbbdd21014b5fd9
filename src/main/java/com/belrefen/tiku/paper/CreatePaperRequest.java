/*
 * Asks the server to generate a practice paper from the chosen chapter ids, question count,
 * difficulty rank and merge count. Every parameter, including the signature, is fixed in the
 * constructor, so the arguments are captured once and buildParams hands back the same map each
 * time.
 */
package com.belrefen.tiku.paper;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.config.ApiUrls;
import com.belrefen.util.net.ResultCallback;

import java.util.Map;

public final class CreatePaperRequest extends BasePaperTask {

    private String apiName = "createPaper";
    private Map<String, String> params12 = new ArrayMap<>();

    public CreatePaperRequest(ResultCallback callback, short msgId, String title_test, int yearId, String icids, String num,
                              int type, String rank, int takesTest) {
        super(callback, msgId);

        params12.put("project_id", UserAccount.getInstance().getPrimaryCategoryId());
        params12.put("subject_id", UserAccount.getInstance().getSecondaryCategoryId());
        params12.put("etype", "20");
        // A null or empty chapter id string is sent as an empty value instead of being left out or
        // sent as null.
        params12.put("icids", TextUtils.isEmpty(icids) ? "" : icids);
        params12.put("num", num);
        params12.put("type_flag", "point");
        params12.put("items_type", "0");
        params12.put("rank", rank);
        params12.put("top_icid", "" + UserAccount.getInstance().getSecondaryCategoryId());
        params12.put("top_icid_is_subject_id", "y");
        params12.put("title_test", title_test);//  试卷名称
        params12.put("one_icid_item_num", "0");        // 根据指定章节出题的数量
        params12.put("takes_test", "" + takesTest);    //  合卷数量
        // The literal text null is sent here, not a missing value.
        params12.put("from", "null");      //  试卷来源
        params12.put("type", "" + type);       //  类型

        ApiUrls.putSignedParams(params12, apiName);
        url = ApiUrls.apiBase;
        disableUserAnswer();
    }

    @Override
    protected final Map<String, String> buildParams() {
        return params12;
    }
}
