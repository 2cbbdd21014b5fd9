/*
 * Loads the report for one finished paper attempt, identified by a paper id and a paper log id.
 * onStringReceived reads the "data" object in steps: share info, paper detail, then the paper data
 * with its ads and per-section results. Each section adds a summary map and its questions;
 * questions go into items with their overall position, and those with result 2 are also put into
 * errorItems. For any status other than 100 only the message from "ret" is kept.
 */
package com.belrefen.tiku.paper;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belrefen.tiku.cache.QuestionCache;
import com.belrefen.tiku.model.AdInfo;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

public class TestReportRequest extends AsyncRequest {

    private final int paperLogId;
    private int paperId;

    public int difficultyLevel;
    public int questionCount;
    public String averageScore;
    public String score;
    public int paperType;
    public int itemCount;
    public int rightNum;
    public int accuracy;
    public String title;
    public int costTimes;
    public String shareName;
    public String shareUrl;

    public List<AdInfo> ads;
    /**
     * One map per section with the keys type, score, count, total and rank, all as display
     * strings.
     */
    public List<Map<String, String>> sectionSummaries;

    /**
     * Holds the same Question objects as items, not copies, so changes to one are seen through the
     * other.
     */
    public List<Question> errorItems;
    public List<Question> items;

    public int status;
    public String message;

    public TestReportRequest(ResultCallback callback, short id, int paperId, int paperLogId) {
        super(callback, id);
        this.paperId = paperId;
        this.paperLogId = paperLogId;
        url = ApiModules.TIKU_MODULE;
    }

    /**
     * Returns null for a type QuestionCache rejects, so callers skip it; every accepted question
     * is marked as answered.
     */
    private Question parseItem(JSONObject jsonItem) {
        Question item = null;
        int type = jsonItem.optInt("type");
        if (QuestionCache.isValidQuestionType(type)) {
            item = new Question();
            item.setId(jsonItem.optInt("ExamID"));
            item.setUserAnswer(jsonItem.optString("userAnswer"));
            item.setAnswered(true);
            // The "yanswer" value is used unless it is empty or the literal text "null", in which
            // case "answer" is read instead.
            String key = "yanswer";
            String answer = jsonItem.optString(key);
            if (TextUtils.isEmpty(answer) || "null".equals(answer)) {
                key = "answer";
            }
            item.setAnswer(jsonItem.optString(key));
            // Only "istrue" equal to 1 gives result 1; any other value, including a missing key,
            // gives 2.
            item.setResult(jsonItem.optInt("istrue") == 1 ? 1 : 2);
            item.setType(type);
            item.setOptionCount(jsonItem.optInt("partnum"));
            // Favorite is true only when the value is exactly 2.
            item.setFavorite(jsonItem.optInt("favorite") == 2);
            item.setNoteCount(jsonItem.optInt("notenum"));
            item.parseKnowledgePoints(jsonItem.optJSONArray("knowledge_point_tag"));
        }
        return item;
    }

    @Override
    protected Map<String, String> buildParams() {
        ArrayMap<String, String> args = new ArrayMap<>();
        args.put("pdid", "" + paperId);
        args.put("pdlid", "" + paperLogId);
        ApiModules.putSignedParams(args, "testReport");
        return args;
    }

    @Override
    protected void onStringReceived(String response) throws JSONException {
        JSONObject root = new JSONObject(response);
        status = root.optInt("status");
        if (status == 100) {
            // root is replaced by the "data" object, so the lookups below read inside it.
            root = root.optJSONObject("data");

            JSONObject jpd = root.optJSONObject("paperDetail");
            JSONObject jshare = root.optJSONObject("share_paper_info");
            if (jshare != null) {
                // getString throws JSONException if the share object lacks "name" or "url", which
                // aborts the rest of the parse.
                shareName = jshare.getString("name");
                shareUrl = jshare.getString("url");
            }
            if (jpd != null) {
                difficultyLevel = jpd.optInt("jb");
                questionCount = jpd.optInt("pnum");
                averageScore = jpd.optString("avgnum");
            }

            jpd = root.optJSONObject("paperData");
            if (jpd != null) {
                score = jpd.optString("score");
                paperType = jpd.optInt("type");
                itemCount = jpd.optInt("itemcount");
                rightNum = jpd.optInt("right_num");
                accuracy = jpd.optInt("accuracy");
                // Unlike the other paperData fields, a missing "title" throws instead of
                // defaulting.
                title = jpd.getString("title");
                costTimes = jpd.optInt("cost_times");

                JSONArray jads = jpd.optJSONArray("ads");
                // ads is created only when the array has entries; otherwise it keeps its earlier
                // value, null on the first parse.
                if (jads != null && jads.length() > 0) {
                    ads = new ArrayList<>();
                    int len = jads.length();
                    JSONObject jad;
                    AdInfo ad;
                    for (int i = 0; i < len; i++) {
                        jad = jads.getJSONObject(i);
                        ad = new AdInfo(jad);
                        ads.add(ad);
                    }
                }

                JSONArray paperDatas = jpd.optJSONArray("paper_data");
                if (paperDatas != null) {
                    // The three lists are created only when "paper_data" is present, so without it
                    // items and errorItems stay null.
                    sectionSummaries = new ArrayList<>();
                    items = new ArrayList<>();
                    errorItems = new ArrayList<>();
                    int size = paperDatas.length();
                    JSONObject jsonData;
                    Map<String, String> summary;

                    for (int i = 0; i < size; i++) {
                        jsonData = paperDatas.getJSONObject(i);
                        summary = new ArrayMap<>();
                        summary.put("type", jsonData.optString("examtype"));
                        summary.put("score", jsonData.optInt("usertypesocre") + "");
                        // Shows correct over total for the section, e.g. isture 3 and len 5 give
                        // "3/5".
                        summary.put("count", jsonData.optInt("isture") + "/" + jsonData.optInt("len"));
                        summary.put("total", jsonData.optInt("typesocre") + "");
                        // The percentage sign is appended to the raw string, so "80" becomes "80%"
                        // and a missing value becomes "%".
                        summary.put("rank", jsonData.optString("typepercentum") + "%");
                        sectionSummaries.add(summary);

                        JSONArray jsonQuestions = jsonData.optJSONArray("pdata");
                        if (jsonQuestions != null) {
                            Question question;
                            int qlen = jsonQuestions.length();
                            for (int k = 0; k < qlen; k++) {
                                JSONObject jquestion = jsonQuestions.getJSONObject(k);
                                question = parseItem(jquestion);
                                if (question != null) {
                                    // type 5 carries child questions in "sonitem"
                                    if (question.getType() == 5) {
                                        JSONArray jchildItems = jquestion.optJSONArray("sonitem");
                                        if (jchildItems != null && jchildItems.length() > 0) {
                                            int ilen = jchildItems.length();
                                            for (int j = 0; j < ilen; j++) {
                                                // Children are attached only to their parent; they
                                                // are not added to items or errorItems on their own.
                                                Question child = parseItem(jchildItems.getJSONObject(j));
                                                if (child != null)
                                                    question.addSubQuestion(child);
                                            }
                                        }
                                    }
                                    // The part number is the zero-based position across all
                                    // sections: if the first section held 4 questions, the first
                                    // question of the second section gets 4.
                                    question.setPartNum(items.size());
                                    items.add(question);
                                    // A question is listed as an error when its result is 2.
                                    if (question.getResult() == 2) {
                                        errorItems.add(question);
                                    }
                                }
                            }
                        }
                    }
                }

            }
        } else {
            // After a failed status root is still the top-level object, so "ret" is read from the
            // reply itself.
            message = root.optString("ret");
        }
    }
}
