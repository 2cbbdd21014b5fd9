/*
 * Fetches a page of the user's wrong or favourite questions, optionally filtered by question type,
 * and can also return per-type counts. buildParams maps the record type to r_type. parseData fills
 * itemTypeNums and a list of bare questions. doRequest adds two zero entries to the result of the
 * base request.
 */
package com.belrefen.tiku.paper;

import android.support.v4.util.ArrayMap;
import android.util.SparseIntArray;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.model.QuestionType;
import com.belrefen.util.net.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserItemsRequest extends JsonApiRequest {

    private int pageNum;

    private int recordType;// 3. 收藏 4. 错题

    /**
     * 习题类型
     */
    private QuestionType itemType;

    /**
     * 是否只要轮次和数量
     */
    private boolean isNum;

    public List<Question> items;

    public List<QuestionType> itemTypeNums;

    public UserItemsRequest(ResultCallback callback, short msgId, int recordType,
                            int pageNum, QuestionType itemType, boolean isNum) {
        super(callback, msgId);
        this.recordType = recordType;
        this.pageNum = pageNum;
        this.itemType = itemType;
        this.isNum = isNum;
        url = ApiUrls.apiBase;
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put("project_id", UserAccount.getInstance().getPrimaryCategoryId());
        params.put("subject_id", UserAccount.getInstance().getSecondaryCategoryId());

        // Only recordType 3 selects favorite; any other value, including 4, requests wrong
        // questions.
        String type = "wrong";
        if (recordType == 3) {
            type = "favorite";
        }
        params.put("r_type", type);
        params.put("page_num", "" + pageNum);
        if (itemType != null) {
            params.put("type", "" + itemType.getType());
        }
        // Sent as the text true or false through string concatenation.
        params.put("is_num", "" + isNum);
        ApiUrls.putSignedParams(params, "getUserItem");
        return params;
    }

    @Override
    protected void parseData(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        // itemTypeNums is set only when the key is present, so it stays null when the reply lacks
        // it.
        if (json.has("item_type_num")) {
            JSONArray typeNum = json.optJSONArray("item_type_num");
            itemTypeNums = QuestionType.parseList(typeNum);
        }

        JSONArray array = json.optJSONArray("item");
        // items stays null when item is missing or empty. Each question carries only its id, its
        // title as content, and its type.
        if (array != null && array.length() > 0) {
            items = new ArrayList<>();
            int length = array.length();
            JSONObject one;
            Question item;
            for (int i = 0; i < length; i++) {
                one = array.getJSONObject(i);
                item = new Question();
                item.setId(one.optInt("item_id"));
                item.setContent(one.optString("title"));
                item.setType(one.optInt("type"));
                items.add(item);
            }
        }
    }

    @Override
    protected SparseIntArray doRequest() {
        // Keys 3118 and 3119 are set to 0 in the array the base request returns, before that array
        // is passed on.
        SparseIntArray arr = super.doRequest();
        arr.put(3118, 0);
        arr.put(3119, 0);
        return arr;
    }
}
