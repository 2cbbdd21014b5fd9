/*
 * Holds a subject's id, name, usable flag and selection flag, and turns a JSON array text into a
 * list of them. Screens that display the list toggle the selection later.
 */
package com.belrefen.account.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Subject {

    private int subjectId;
    private String subjectName;
    private boolean canUse;
    private boolean selected;

    public Subject() {
    }

    public Subject(int subjectId, String subjectName) {
        this.subjectId = subjectId;
        this.subjectName = subjectName;
        // Subjects built this way are marked unusable; only parseList sets canUse from data.
        this.canUse = false;
    }

    /**
     * Any JSONException, from malformed text or an element that is not an object, discards the
     * partial list and returns null. Missing keys give id 0 and name "", and canUse is true only
     * for the exact string "y".
     */
    public static List<Subject> parseList(String jsonData) {
        List<Subject> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            if (jsonArray != null){
                int len = jsonArray.length();
                for (int i=0; i<len; i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Subject subject = new Subject();
                    subject.subjectId = jsonObject.optInt("subject_id");
                    subject.subjectName = jsonObject.optString("subject_name");
                    subject.canUse = "y".equals(jsonObject.optString("can_use"));
                    list.add(subject);
                }
            }
        } catch (JSONException e) {
            list = null;
        }
        return list;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public boolean isSelected() {
        return selected;
    }
}
