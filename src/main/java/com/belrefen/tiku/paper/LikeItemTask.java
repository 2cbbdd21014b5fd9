/*
 * Requests items similar to a given item within a knowledge id and parses the full reply envelope
 * itself in onStringReceived. It keeps the status and message, and only for status 3666 reads the
 * item count and builds Question objects, each with its "sonitem" children as sub-questions.
 */
package com.belrefen.tiku.paper;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belrefen.common.config.ApiUrls;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

public class LikeItemTask extends AsyncRequest {
    public int status;
    public String message;
    public List<Question> items;
    public int itemCount;
    private int knowledgeId;
    private int itemId;

    public LikeItemTask(ResultCallback cb, short taskId, int itemId, int knowledgeId) {
        super(cb, taskId);
        this.itemId = itemId;
        this.knowledgeId = knowledgeId;
        url = ApiUrls.apiBase;
    }


    /**
     * Unlike BasePaperTask, every item becomes a Question whatever its type, and user answers are
     * not read. Favorites come from "is_favorite" equal to 2.
     */
    private Question parseItem(JSONObject item) {
        int type = item.optInt("type");
        Question q = new Question();
        q.setId(item.optInt("item_id"));
        q.setType(type);
        q.setParentId(item.optInt("pid"));
        q.setOptionCount(item.optInt("partnum"));
        q.setAnswer(item.optString("correct_answer"));
        q.setFavorite(2 == item.optInt("is_favorite"));
        q.setNoteCount(item.optInt("notenum"));
        JSONArray child = item.optJSONArray("sonitem");
        if (null != child) {
            int L = child.length();
            if (0 < L) {
                JSONObject son;
                Question caseItem;
                for (int i = 0; i < L; i++) {
                    // Sub-questions get their answer from "yanswer", and only id, option count,
                    // type and answer are copied.
                    son = child.optJSONObject(i);
                    caseItem = new Question();
                    caseItem.setId(son.optInt("item_id"));
                    caseItem.setOptionCount(son.optInt("partnum"));
                    caseItem.setType(son.optInt("type"));
                    caseItem.setAnswer(son.optString("yanswer"));
                    q.addSubQuestion(caseItem);
                }
            }
        }
        return q;
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> params11 = new ArrayMap<>();
        params11.put("knowledge_id", knowledgeId + "");
        params11.put("item_id", itemId + "");
        ApiUrls.putSignedParams(params11, "getLikeItem");
        return params11;
    }

    @Override
    protected void onStringReceived(String result) throws JSONException {
        JSONObject obj = new JSONObject(result);
        status = obj.optInt("status");
        // The message comes from the "ret" key and is kept whatever the status.
        message = obj.optString("ret");
        // Any other status leaves items null and itemCount at 0.
        if (3666 == status) {
            JSONObject data = obj.optJSONObject("data");
            if (null != data) {
                itemCount = data.optInt("num");
                JSONArray itemArray = data.optJSONArray("item_info");
                if (null != itemArray) {
                    int L = itemArray.length();
                    if (0 < L) {
                        // items stays null when "item_info" is missing or empty; itemCount comes
                        // from "num" no matter how many items are parsed.
                        items = new ArrayList<>();
                        for (int i = 0; i < L; i++) {
                            items.add(parseItem(itemArray.optJSONObject(i)));
                        }
                    }
                }
            }
        }
    }
}
