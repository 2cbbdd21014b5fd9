/*
 * Builds a chapter tree from a JSON object: each constructor call copies the scalar fields and
 * then recurses into the "son_chapter" array to build child chapters. Only studentKnow can change
 * after construction.
 */
package com.belrefen.tiku.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Chapter2 {

    public Chapter2(JSONObject obj) {
        id = obj.optInt("id");
        name = obj.optString("name");
        summary = obj.optString("summary");
        rank = obj.optInt("rank");
        projectId = obj.optInt("project_id");
        subjectId = obj.optInt("subject_id");
        studentKnow = obj.optInt("student_know");
        summaryUrl = obj.optString("summary_url");
        shareUrl = obj.optString("share_url");
        chapterId = obj.optInt("chapter_id");
        // Children are built recursively; sonChapters stays null, not empty, when the array is
        // missing or has no elements, so callers of getSonChapters must check for null.
        JSONArray chapter = obj.optJSONArray("son_chapter");
        if (null != chapter) {
            int L = chapter.length();
            if (0 < L) {
                sonChapters = new ArrayList<>();
                JSONObject child;
                for (int i = 0; i < L; i++) {
                    child = chapter.optJSONObject(i);
                    // Entries that are not JSON objects are skipped, so sonChapters can hold fewer
                    // items than the array length.
                    if (null != child) {
                        sonChapters.add(new Chapter2(child));
                    }
                }
            }
        }
    }

    public String getName() {
        return name;
    }

    private int id;
    private String name;
    private String summary;
    private int rank;
    private int projectId;
    private int subjectId;
    private int studentKnow;
    private String summaryUrl;
    private String shareUrl;
    private int chapterId;
    private List<Chapter2> sonChapters;

    public void setStudentKnow(int studentKnow) {
        this.studentKnow = studentKnow;
    }

    public int getRank() {
        return rank;
    }

    public int getStudentKnow() {
        return studentKnow;
    }

    public int getChapterId() {
        return chapterId;
    }

    public String getSummaryUrl() {
        return summaryUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * Returns the field itself, which is null when there were no children.
     */
    public List<Chapter2> getSonChapters() {
        return sonChapters;
    }
}
