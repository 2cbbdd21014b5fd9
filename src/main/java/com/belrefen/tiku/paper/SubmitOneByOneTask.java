/*
 * Submits the answers given so far for the exam in ExamState, with one request covering every
 * answered question, and records which were submitted and which were wrong. buildParams does the
 * work on the question objects: it marks them answered, sets their results, fills submittedItems
 * and pendingItems, and serialises id and answer pairs into "do_item_record". parseData then marks
 * ExamState ready and copies any share information.
 */
package com.belrefen.tiku.paper;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.CatalogNode;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.net.ResultCallback;

public class SubmitOneByOneTask extends JsonApiRequest {

    public SubmitOneByOneTask(ResultCallback cb, short taskId) {
        super(cb, taskId);
        url = ApiModules.TIKU_MODULE;
    }

    /**
     * Adds one object with "id" and "userAnswer" to the array; on a JSONException the stack trace
     * is printed and the question is left out of the record.
     */
    private void appendAnswer(JSONArray array, Question item) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", item.getId());
            obj.put("userAnswer", item.getUserAnswer());
            array.put(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both lists are rebuilt on each buildParams call and are null until then.
     */
    public List<Question> submittedItems;
    public List<Question> pendingItems;

    @Override
    protected Map<String, String> buildParams() {
        List<Question> questions = ExamState.getInstance()
                .questions;
        submittedItems = new ArrayList<>();
        pendingItems = new ArrayList<>();
        JSONArray ua = new JSONArray();
        for (int i = 0; i < questions.size(); i++) {
            Question item = questions.get(i);
            // Type 5 questions are submitted through their sub-questions; the parent is recorded
            // once if at least one child is sent.
            if (5 == item.getType()) {
                boolean submitCaseQuestion = false;
                List<Question> shared = item.getSubQuestions();
                if (null != shared && 0 < shared.size()) {
                    for (Iterator<Question> iterator = shared.iterator(); iterator.hasNext(); ) {
                        Question son = iterator.next();
                        // Hidden or unanswered sub-questions are removed through the iterator of
                        // the list getSubQuestions returns, not just skipped.
                        if (son.isHidden() || !son.hasUserAnswer()) {
                            iterator.remove();
                        } else {
                            appendAnswer(ua, son);
                            son.setAnswered(true);
                            submitCaseQuestion = true;
                        }
                    }
                }
                if (submitCaseQuestion) {
                    item.setAnswered(true);
                    // Result convention: 1 means correct, 2 means wrong.
                    item.setResult(item.isCorrect() ? 1 : 2);
                    submittedItems.add(item);
                    // A case question's correctness is judged on the parent, not on each child
                    // that was sent.
                    if (!item.isCorrect()) {
                        pendingItems.add(item);
                    }
                }
            } else if (!item.isHidden() && item.hasUserAnswer()) {
                item.setAnswered(true);
                boolean correct = item.isCorrect();
                item.setResult(correct ? 1 : 2);
                appendAnswer(ua, item);
                submittedItems.add(item);
                if (!correct) {
                    pendingItems.add(item);
                }
            }
        }
        Map<String, String> params11 = new ArrayMap<>();
        CatalogNode chapter = ExamState.getInstance().chapter;
        // With no chapter in ExamState, the "icid" sent is 0.
        params11.put("icid", (null == chapter ? 0 : chapter.getId()) + "");
        params11.put("project_id", UserAccount.getInstance().getPrimaryCategoryId());
        params11.put("subject_id", UserAccount.getInstance().getSecondaryCategoryId());
        // For example, two answered questions give array text like
        // [{"id":12,"userAnswer":"A"},{"id":13,"userAnswer":"B"}].
        params11.put("do_item_record", ua.toString());
        ApiModules.putSignedParams(params11, "doItemOneByOneSubmit");
        return params11;
    }

    @Override
    protected void parseData(String rawData) throws JSONException {
        // ready is set before anything else, so it is true even for an empty body.
        ExamState.getInstance().ready = true;
        if (!CommonUtils.isNullOrEmpty(rawData)) {
            JSONObject obj = new JSONObject(rawData);
            // A response without "share_info" also leaves the share fields unchanged.
            obj = obj.optJSONObject("share_info");
            if (null != obj) {
                ExamState.getInstance().shareTitle = obj.optString("title");
                ExamState.getInstance().shareUrl = obj.optString("url");
                // The share title goes to shareTitle while title is cleared.
                ExamState.getInstance().title = "";
                ExamState.getInstance().shareText = obj.optString("content");
            }
        }
    }
}
