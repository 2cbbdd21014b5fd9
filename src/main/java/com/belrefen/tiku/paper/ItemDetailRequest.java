/*
 * Fetches the details of one question by item id and exposes them as a single-element list.
 * onStringReceived always records status and message. It then builds the question from the data
 * object with parseItem, attaching the sub-questions of a composite question.
 */
package com.belrefen.tiku.paper;

import android.support.v4.util.ArrayMap;

import com.belrefen.tiku.model.Question;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDetailRequest extends AsyncRequest {
    public int status;
    public String message;
    private int itemId;

    /**
     * Stays null when the reply has no data object; otherwise it holds exactly one question, with
     * any sub-questions nested inside it.
     */
    public List<Question> items;

    public ItemDetailRequest(ResultCallback callback, short msgId, int itemId) {
        super(callback, msgId);
        this.itemId = itemId;
        url = ApiModules.TIKU_MODULE;
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put("item_id", "" + itemId);
        ApiModules.putSignedParams(params, "getOneItemDetails");
        return params;
    }

    @Override
    protected void onStringReceived(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        status = json.optInt("status");
        message = json.optString("ret");
        JSONObject one = json.optJSONObject("data");
        if (one != null) {
            items = new ArrayList<>();
            Question item = parseItem(one);

            // 题型 5 含子题
            if (item.getType() == 5) {
                JSONArray array = one.optJSONArray("sonitem");
                if (array != null && array.length() > 0) {
                    int length = array.length();
                    JSONObject sub;
                    Question c;
                    for (int i = 0; i < length; i++) {
                        sub = array.optJSONObject(i);
                        // Entries that are not JSON objects are skipped.
                        if (sub != null) {
                            c = parseItem(sub);
                            // Each sub-question takes the parent's knowledge points, replacing the
                            // ones parseItem read from its own entry.
                            c.setKnowledgePoints(item.getKnowledgePoints());
                            item.addSubQuestion(c);
                        }
                    }
                }
            }

            items.add(item);
        }
    }

    /**
     * Builds a question from one JSON object. favorite is true only when isfavorite equals 2, and
     * every question parsed here is marked as answered.
     */
    private Question parseItem(JSONObject one) {
        Question item = new Question();
        item.setId(one.optInt("item_id"));
        item.setType(one.optInt("type"));
        item.setAnswer(one.optString("yanswer"));
        item.setFavorite(2 == one.optInt("isfavorite"));
        item.setNoteCount(one.optInt("notenum"));
        item.parseKnowledgePoints(one.optJSONArray("knowledge_point_tag"));
        item.setAnswered(true);
        return item;
    }
}
