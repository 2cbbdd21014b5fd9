/*
 * Parses a paper reply that paper-loading requests share: paper-level fields go into the ExamState
 * singleton and each question becomes a Question in papers. parseData walks the "paper_data"
 * groups, then each group's "pdata" items, passing every item through parseItem. Type 5 items also
 * collect their "sonitem" children as sub-questions. Subclasses decide whether saved user answers
 * are restored by calling disableUserAnswer before parsing.
 */
package com.belrefen.tiku.paper;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.cache.QuestionCache;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.net.ResultCallback;

public abstract class BasePaperTask extends JsonApiRequest {
    public List<Question> papers;

    /**
     * Read only in parseItem, so it must be set before parseData runs.
     */
    private boolean ignoreUserAnswer = false;

    // 子类在构造函数中调用此方法，以禁用用户答案的复原
    protected void disableUserAnswer() {
        ignoreUserAnswer = true;
    }

    /**
     * Returns null for types QuestionCache rejects, which makes parseData skip the item. Otherwise
     * it copies answer, result, type, option count, note count and knowledge points into a new
     * Question.
     */
    private Question parseItem(JSONObject item) {
        int type = item.optInt("type");
        Question q = null;
        if (QuestionCache.isValidQuestionType(type)) {
            q = new Question();
            if (!ignoreUserAnswer) {
                String userAnswer = item.optString("userAnswer");
                // A restored answer also marks the question hidden; an empty or missing
                // "userAnswer" leaves both untouched.
                if (!TextUtils.isEmpty(userAnswer)) {
                    q.setUserAnswer(userAnswer);
                    q.setHidden(true);
                }
            }
            String answer = item.optString("correct_answer");
            q.setId(item.optInt("ExamID"));
            q.setAnswer(answer);
            q.setResult(item.optInt("istrue"));
            q.setType(type);
            q.setOptionCount(item.optInt("partnum"));
            // Only a favorite value of 2 counts as favorited.
            q.setFavorite(2 == item.optInt("favorite"));
            q.setNoteCount(item.optInt("notenum"));
            q.parseKnowledgePoints(item.optJSONArray("knowledge_point_tag"));
        }
        return q;
    }

    public BasePaperTask(ResultCallback cb, short taskId) {
        super(cb, taskId);
    }

    @Override
    protected void parseData(String rawData) throws JSONException {
        JSONObject data = new JSONObject(rawData).optJSONObject("paper");
        if (null != data) {
            // These ExamState fields are overwritten by every parse, so the singleton reflects the
            // most recently parsed paper.
            ExamState.getInstance().pdid = data.optInt("pdid");
            ExamState.getInstance().paperId = data.optInt("paper_id");

            ExamState.getInstance().paperType = data.optString("type");
            ExamState.getInstance().itemCount = data.optInt("itemcount");
            ExamState.getInstance().subjectId = data.optString("subject_id");
            ExamState.getInstance().pageTitle = data.optString("title");
            ExamState.getInstance().duration = data.optInt("runtime");

            JSONArray dayArray = data.optJSONArray("paper_data");
            if (null != dayArray) {
                // papers stays null when "paper_data" is missing, but is an empty list when the
                // array exists and has no usable items.
                papers = new ArrayList<>();
                int K = dayArray.length();
                JSONObject dayObj;
                JSONArray itemArray;
                for (int i = 0; i < K; i++) {
                    dayObj = dayArray.optJSONObject(i);
                    if (null != dayObj) {
                        itemArray = dayObj.optJSONArray("pdata");
                        if (null != itemArray) {
                            JSONObject item;
                            Question q;
                            Question caseItem;
                            for (int j = 0, L = itemArray.length(); j < L; j++) {
                                // A non-object entry makes getJSONObject throw, which aborts the
                                // rest of the parse.
                                item = itemArray.getJSONObject(j);
                                q = parseItem(item);
                                if (null != q) {
                                    if (5 == q.getType()) {
                                        JSONArray array = item.optJSONArray("sonitem");
                                        if (null != array && 0 < array.length()) {
                                            for (int m = 0, M = array.length(); m < M; m++) {
                                                caseItem = parseItem(array.getJSONObject(m));
                                                if (null != caseItem) {
                                                    // Case sub-questions take the parent's knowledge
                                                    // points rather than their own tags.
                                                    caseItem.setKnowledgePoints(q.getKnowledgePoints());
                                                    q.addSubQuestion(caseItem);
                                                }
                                            }
                                        }
                                    }
                                    // partNum is the question's zero-based position in papers
                                    // across all groups; for example, the third kept question gets
                                    // 2. Sub-questions take no position of their own.
                                    q.setPartNum(papers.size());
                                    papers.add(q);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
