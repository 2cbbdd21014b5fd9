/*
 * Submits a whole paper from ExamState as one signed "List" parameter and, for exam types 1 and 2,
 * records the submitted and wrong questions. buildParams turns the question list into a
 * semicolon-separated answer string, wraps it with the time, submit type and pdid into a
 * hand-built JSON object, and puts that single object in a JSON array. parseData only flips
 * ExamState flags, marking it ready and not dirty.
 */
package com.belrefen.tiku.paper;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.net.ResultCallback;

public class SubmitPaperTask extends JsonApiRequest {

    public SubmitPaperTask(ResultCallback cb, short taskId, String submitType, int usedSeconds) {
        super(cb, taskId);
        this.submitType = submitType;
        this.usedSeconds = usedSeconds;
        url = ApiModules.TIKU_MODULE;
        // The exam type is read once here; it decides both whether the record lists exist and
        // whether buildUaList fills them, so the two stay in step.
        examType = ExamState.getInstance().index;
        if (isRecordEnabled()) {
            submittedItems = new ArrayList<>();
            pendingItems = new ArrayList<>();
        }
    }

    private final String apiName = "submitPaper";
    private String submitType;
    private int usedSeconds;

    private int examType;
    // for local records
    public List<Question> submittedItems;
    public List<Question> pendingItems;

    /**
     * Builds the object text by hand in the map's key iteration order and quotes every value as a
     * string. For example, a map holding rt=90 gives "{", then "rt":"90" followed by a comma; the
     * last comma is cut, giving {"rt":"90"}.
     */
    private String toJsonObject(Map<String, String> dataMap) {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        for (String key : dataMap.keySet()) {
            builder.append("\"" + key + "\"");
            builder.append(":");
            String v = dataMap.get(key);
            builder.append("\"" + v + "\"");
            builder.append(",");
        }
        String json = null;
        if (1 < builder.length()) {
            json = builder.substring(0, builder.length() - 1);
        }
        return json + "}";
    }

    private String buildSubmitParams(List<Question> paperItems) {
        Map<String, String> dataMap = new ArrayMap<>();
        // rt is the used time in seconds given to the constructor, and regdate is the current Unix
        // time in seconds.
        dataMap.put("rt", usedSeconds + "");
        dataMap.put("ualist", buildUaList(paperItems));
        dataMap.put("regdate", System.currentTimeMillis() / 1000 + "");
        dataMap.put("submit_type", submitType);
        // The "pdid" value comes from ExamState.pdid, which BasePaperTask fills from the
        // paper's "pdid".
        dataMap.put("pdid", ExamState.getInstance().pdid + "");
        return toJsonObject(dataMap);
    }

    private String buildUaList(List<Question> paperItems) {
        // A null list gives an empty answer string and records nothing.
        if (null == paperItems) return "";
        Question question;
        StringBuffer buffer = new StringBuffer();
        for (int i0 = 0; i0 < paperItems.size(); i0++) {
            question = paperItems.get(i0);
            if (5 == question.getType()) {
                List<Question> soncaseList = question.getSubQuestions();
                if (null != soncaseList && 0 < soncaseList.size()) {
                    for (Question son : soncaseList) {
                        son.setAnswered(true);
                        // Each pair is written as id|answer; for example, id 12 with answer A
                        // gives "12|A;". Type 5 questions contribute one pair per sub-question.
                        buffer.append(son.getId() + "|" + son.getUserAnswer() + ";");
                    }
                }
            } else {
                buffer.append(question.getId() + "|" + question.getUserAnswer() + ";");
            }
            // Recording uses the parent question for type 5; a result of 1 means correct and 2
            // means wrong, and wrong items also go to pendingItems.
            if (isRecordEnabled()) {
                boolean correct = question.isCorrect();
                question.setResult(correct ? 1 : 2);
                question.setAnswered(true);
                submittedItems.add(question);
                if (!correct) {
                    pendingItems.add(question);
                }
            }
        }
        return buffer.toString();
    }

    private boolean isRecordEnabled() {
        return 1 == examType || 2 == examType;
    }

    /**
     * Joins already-serialised items with commas inside brackets without quoting them. For
     * example, "{a}" and "{b}" give [{a},{b}], and an empty list gives [].
     */
    public String joinJsonArray(List<String> dataList) {
        String json = "[";
        for (int i = 0; i < dataList.size(); i++) {
            json = json + dataList.get(i);
            if (dataList.size() != i + 1) {
                json = json + ",";
            }
        }
        return json + "]";
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> itemMap = new ArrayMap<>();
        List<String> dataList = new ArrayList<>();
        // The list holds a single element, so the value sent is one JSON object inside an array.
        String data = buildSubmitParams(ExamState.getInstance().questions);
        dataList.add(data);

        data = joinJsonArray(dataList);
        Map<String, String> params11 = new ArrayMap<>();
        params11.put("List", data);
        ApiModules.putSignedParams(params11, apiName);
        return params11;
    }


    @Override
    protected void parseData(String rawData) {
        // The reply body is ignored; reaching here just marks the exam ready and clears dirty.
        ExamState.getInstance().ready = true;
        ExamState.getInstance().dirty = false;
    }
}
