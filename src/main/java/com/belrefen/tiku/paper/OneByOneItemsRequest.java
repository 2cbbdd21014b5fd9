/*
 * Loads the questions for one-by-one practice on a catalog node and rebuilds the parent and
 * sub-question structure. buildParams sends the node's id and path. parseData parses each entry
 * with parseItem, keeps top-level questions in reply order and nests each sub-question under the
 * composite question whose item id equals its pid.
 */
package com.belrefen.tiku.paper;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.tiku.cache.QuestionCache;
import com.belrefen.tiku.model.CatalogNode;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.net.ResultCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneByOneItemsRequest extends JsonApiRequest {
    private CatalogNode source;
    /**
     * Holds only top-level questions; sub-questions are reached through their parent.
     */
    public List<Question> items;

    public OneByOneItemsRequest(CatalogNode source, ResultCallback callback, short msgId) {
        super(callback, msgId);
        this.source = source;
        url = ApiUrls.apiBase;
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put("icid", "" + source.getId());
        params.put("type", source.getPath());

        ApiUrls.putSignedParams(params, "doItemOneByOne");
        return params;
    }

    /**
     * 解析返回的题目，子题的 pid 等于其复合题的 item_id
     */
    @Override
    protected void parseData(String data) throws JSONException {
        JSONArray array = new JSONArray(data);
        List<Question> complexList = new ArrayList<>();
        List<Question> subList = new LinkedList<>();
        Question tmpItem;
        for (int i = 0, size = array.length(); i < size; i++) {
            tmpItem = parseItem(array.getJSONObject(i));
            // Entries whose type QuestionCache does not accept come back null and are dropped, and
            // sub-questions pointing at them are never attached.
            if (null != tmpItem) {
                if (tmpItem.getParentId() == 0) {
                    // partNum is the zero-based position among the kept top-level questions, so
                    // skipped entries leave no gaps.
                    tmpItem.setPartNum(complexList.size());
                    complexList.add(tmpItem);
                } else {
                    subList.add(tmpItem);
                }
            }
        }

        // 再遍历一遍将子题加入复合题
        int nLeft = subList.size(), nCplxLen = complexList.size();
        // Example: entries A (id 10, type 5, pid 0), B (pid 10), C (id 11, pid 0) and D (pid 99)
        // give complexList A with part 0 and C with part 1. B is nested under A, and D, which has
        // no matching parent, is discarded.
        if (nLeft > 0) {
            Question cplxTmp;
            for (int i = 0; i < nCplxLen; i++) {
                cplxTmp = complexList.get(i);
                // Only type 5 questions receive sub-questions; a sub-question whose parent has
                // another type is not attached.
                if (cplxTmp.getType() == 5) {
                    Iterator<Question> ii = subList.iterator();
                    Question subTmp;
                    while (ii.hasNext()) {
                        subTmp = ii.next();
                        if (subTmp.getParentId() == cplxTmp.getId()) {
                            subTmp.setKnowledgePoints(cplxTmp.getKnowledgePoints());
                            cplxTmp.addSubQuestion(subTmp);
                            // Removal through the iterator, cheap on a LinkedList, shrinks later
                            // scans and lets the outer loop stop once nLeft reaches 0.
                            ii.remove();
                            --nLeft;
                        }
                    }
                }
                if (nLeft <= 0) {
                    break;
                }
            }
        }

        items = complexList;
    }

    private Question parseItem(JSONObject item) {
        int type = item.optInt("type");
        if (!QuestionCache.isValidQuestionType(type)) {
            return null;
        }

        Question q = new Question();
        q.setId(item.optInt("item_id"));
        q.setType(type);
        q.setParentId(item.optInt("pid"));
        q.setOptionCount(item.optInt("partnum"));
        q.setAnswer(item.optString("correct_answer"));
        String ua = item.optString("userAnswer");
        // A non-empty answer other than the text null, in any letter case, marks the question
        // answered and hidden.
        if (!TextUtils.isEmpty(ua) && !"null".equalsIgnoreCase(ua)) {
            q.setUserAnswer(ua);
            q.setAnswered(true);
            q.setHidden(true);
        }

        String score = item.optString("istrue");
        int correct = 0;
        if (!TextUtils.isEmpty(score) && !"null".equalsIgnoreCase(score)) {
            try {
                // Anything that does not parse as a number leaves the result at 0.
                correct = Integer.parseInt(score);
            } catch (NumberFormatException e) {
            }
        }
        q.setResult(correct);
        q.setFavorite(2 == item.optInt("is_favorite"));
        q.setNoteCount(item.optInt("notenum"));
        q.parseKnowledgePoints(item.optJSONArray("knowledge_point_tag"));
        return q;
    }

}
