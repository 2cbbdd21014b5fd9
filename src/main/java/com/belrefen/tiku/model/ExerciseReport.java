/*
 * Holds one exercise report. Summary values are set one at a time through setters, and two lists,
 * paper items and per-knowledge rates, are filled through addItem and addKnowledgeRate. The array
 * getters flatten those lists into primitive arrays in list order, so index i of getItemScores and
 * index i of getItemModifyDates refer to the same paper item. PaperItem and KnowledgeRate are each
 * built from a JSON object by their own constructor or factory.
 */
package com.belrefen.tiku.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExerciseReport implements Serializable {

    private String                  title;
    private boolean                 finished;
    private int                     total;
    private int                     correctCount;
    private String                  remark;
    private int                     rate;
    private String                  type;
    private String                  name;
    private float                   score;
    /**
     * Both lists start empty rather than null, so the add methods and the array getters need no
     * null check on them.
     */
    private List<PaperItem>         items          = new ArrayList<PaperItem>();
    private List<KnowledgeRate>     knowledgeRates = new ArrayList<KnowledgeRate>();

    public int getCorrectCount() {
        return correctCount;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Null items are dropped here, so this method never adds a null entry to the list behind
     * getItems.
     */
    public void addItem(PaperItem item) {
        if (item != null) {
            items.add(item);
        }
    }

    /**
     * Unlike addItem, this method has no null check and adds the value as given.
     */
    public void addKnowledgeRate(KnowledgeRate kr) {
        knowledgeRates.add(kr);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public List<PaperItem> getItems() {
        return items;
    }

    public void setCorrectCount(int correctCount) {
        this.correctCount = correctCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<KnowledgeRate> getKnowledgeRates() {
        return knowledgeRates;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getRate() {
        return rate;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Returns null, not an empty array, when there are no items. Otherwise it returns one score
     * per item in list order; for example, items scored 80 and 92.5 give {80f, 92.5f}.
     */
    public float[] getItemScores() {
        if (items.size() == 0) {
            return null;
        }
        int size = items.size();
        float[] scores = new float[size];
        for (int i = 0; i < size; i++) {
            scores[i] = items.get(i).getScore();
        }
        return scores;
    }

    /**
     * Follows the same null-on-empty rule as getItemScores. Each int modify date from PaperItem is
     * widened to long, in the same order as the scores.
     */
    public long[] getItemModifyDates() {
        if (items.size() == 0) {
            return null;
        }
        int size = items.size();
        long[] modifyDates = new long[size];
        for (int i = 0; i < size; i++) {
            modifyDates[i] = items.get(i).getModifyDate();
        }
        return modifyDates;
    }

    /**
     * Reads each entry's private rate field directly, which the nested class allows, and returns
     * null when the list is empty.
     */
    public float[] getKnowledgeRateValues() {
        if (knowledgeRates.isEmpty()) {
            return null;
        }
        int size = knowledgeRates.size();
        float[] rates = new float[size];
        int i = 0;
        for (KnowledgeRate kr : knowledgeRates) {
            rates[i++] = kr.rate;
        }
        return rates;
    }

    public static class KnowledgeRate implements Serializable {
        private int    id;
        private float  rate;
        private int    knowledgeId;
        private String title;
        private String definition;

        public static KnowledgeRate fromJson(JSONObject kObj) {
            KnowledgeRate kr = new KnowledgeRate();
            kr.id = kObj.optInt("id");
            kr.knowledgeId = kObj.optInt("knowledge_id");
            kr.title = kObj.optString("title");
            // A missing or non-numeric "rate" gives NaN from optDouble, and the cast keeps it as
            // float NaN.
            kr.rate = (float) kObj.optDouble("rate");
            kr.definition = kObj.optString("definition");
            return kr;
        }

        public int getId() {
            return id;
        }

        public void setRate(float rate) {
            this.rate = rate;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public float getRate() {
            return rate;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Holds one paper entry of the report. The JSON constructor reads pdid, itemcount and
     * modifydate as ints, so those become 0 when missing, while a missing score becomes NaN.
     */
    public static class PaperItem implements Serializable {
        private int   paperId;
        private String title;
        private int   itemCount;
        private int   modifyDate;
        private float score;

        public PaperItem() {
        }

        public PaperItem(JSONObject itemObj) {
            paperId = itemObj.optInt("pdid");
            title = itemObj.optString("title");
            itemCount = itemObj.optInt("itemcount");
            modifyDate = itemObj.optInt("modifydate");
            score = (float) itemObj.optDouble("score");
        }

        public int getModifyDate() {
            return modifyDate;
        }

        public float getScore() {
            return score;
        }
    }
}
