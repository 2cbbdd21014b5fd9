/*
 * Tracks study time per record type in a static in-memory list and persists it as JSON.
 * recordAndBuildJson adds elapsed time to the list and serialises it with millisecond values;
 * saveStats calls it and writes the result to a per-student, per-day cache file; readStatsFile and
 * getStatsFileIds read those files back, and buildUploadJson converts a record list to JSON with
 * times and dates in seconds.
 */
package com.belrefen.common.stat;

import android.content.Context;

import com.belrefen.account.model.UserAccount;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyRecord {
    /**
     * Shared by every caller for the process lifetime; recordAndBuildJson adds an entry only for a
     * type not yet present, and nothing here removes entries.
     */
    public static final List<StudyRecord> records = new ArrayList<>();
    private String date;
    private long timestamp;
    private int studentId;
    private int projectId;
    private int subjectId;
    /**
     * Milliseconds when set by recordAndBuildJson: the start time of the latest session.
     */
    private long regdate;
    /**
     * 学习记录类型
     */
    private int type;
    /**
     * Accumulated duration in milliseconds.
     */
    private long times;

    public StudyRecord() {
        super();
    }

    public StudyRecord(String date, long timestamp) {
        this.date = date;
        this.timestamp = timestamp;
    }

    public StudyRecord(JSONObject json) {
        // optInt and optLong give 0 for missing keys, so absent fields read as zero.
        this.studentId = json.optInt("student_id");
        this.projectId = json.optInt("project_id");
        this.subjectId = json.optInt("subject_id");
        this.regdate = json.optLong("regdate");
        this.date = DateFormatUtil.formatWithPattern(regdate / 1000L, "");
        this.type = json.optInt("type");
        this.times = json.optLong("times");
    }

    /**
     * 根据类型记录对应的学习时长，并返回所有记录的Json，如果为异常则返回空字符串""
     *
     * @param type      类型
     * @param startTime 开始时间
     * @return 所有记录的Json数组字符串
     */
    public static final String recordAndBuildJson(final int type, final long startTime) {

        String json = "";
        try {
            boolean f = true;
            String date = DateFormatUtil.formatDotDate(startTime);
            if (records.size() > 0) {
                StudyRecord record;
                for (int i = 0; i < records.size(); i++) {
                    record = records.get(i);
                    if (type == record.getType()) {
                        // Elapsed time since startTime is added to the first record of this type,
                        // e.g. 5000 ms stored plus a session started 3000 ms ago gives 8000;
                        // setting i to the size then ends the loop.
                        record.setTimes(record.getTimes() + System.currentTimeMillis() - startTime);
                        record.setRegdate(startTime);
                        f = false;
                        i = records.size();
                    }
                }
            }
            if (f) {
                StudyRecord temp = new StudyRecord();
                temp.setTimes(System.currentTimeMillis() - startTime);
                temp.setDate(date);
                temp.setRegdate(startTime);
                // The category ids are parsed from strings; a non-numeric value throws before the
                // record is added, the catch swallows it, and the method returns its initial empty
                // json.
                temp.setProjectId(Integer.parseInt(UserAccount.getInstance().getPrimaryCategoryId()));
                temp.setSubjectId(Integer.parseInt(UserAccount.getInstance().getSecondaryCategoryId()));
                temp.setStudentId(UserAccount.getInstance().getStudentId());
                temp.setType(type);
                records.add(temp);
            }
            final JSONArray array = new JSONArray();
            // Every record is serialised, not just the one updated, with regdate and times in
            // milliseconds.
            for (int i = 0; i < records.size(); i++) {
                putRecordJson(array, records.get(i));
            }
            json = array.toString();
        } catch (Exception e) {
        }
        return json;
    }

    public static final String readStatsFile(Context context, int studentId, String date) {

        if (null == context) {
            return "";
        }
        // Reads date.json from the learnStatistics/studentId cache directory, where saveStats
        // writes, so date must have the same formatDotDate form.
        final File parent = FileUtils.getAnyCacheDir(context, "learnStatistics/" + studentId);
        final File source = new File(parent, date + ".json");
        return FileUtils.readFile(source);
    }

    /**
     * 将学习记录构建为上传用的Json，未登录或记录为空时返回空字符串""
     *
     * @param context 上下文
     * @param records 学习记录
     * @return 学习记录的Json数组字符串
     */
    public static final String buildUploadJson(Context context, List<StudyRecord> records) {

        String json = "";
        if (!UserAccount.getInstance().isLoggedIn() || records == null || records.size() < 1) {
            return json;
        }
        String date = DateFormatUtil.formatDotDate(System.currentTimeMillis());
        File[] dirs = getStatsFiles(context, UserAccount.getInstance().getStudentId());

        // 返回集数组
        final JSONArray array = new JSONArray();
        try {
            JSONObject object;
            // records here is the parameter, which hides the static list.
            for (int i = 0; i < records.size(); i++) {
                StudyRecord record = records.get(i);
                object = new JSONObject();
                object.put("student_id", record.getStudentId());
                object.put("project_id", record.getProjectId());
                object.put("subject_id", record.getSubjectId());
                // Milliseconds are divided down to whole seconds, e.g. times 65500 becomes 65; the
                // fraction is dropped.
                object.put("regdate", record.getRegdate() / 1000L);
                object.put("times", record.getTimes() / 1000L);
                object.put("type", record.getType());
                array.put(object);
            }
        } catch (JSONException e) {
            // A JSONException stops the loop, but entries already added are still returned.
            e.printStackTrace();
        }

        json = array.toString();

        return json;
    }

    private static void putRecordJson(JSONArray array, StudyRecord record) {
        try {
            JSONObject object = new JSONObject();
            object.put("student_id", record.getStudentId());
            object.put("project_id", record.getProjectId());
            object.put("subject_id", record.getSubjectId());
            // Unlike buildUploadJson, values stay in milliseconds here.
            object.put("regdate", record.getRegdate());
            object.put("times", record.getTimes());
            object.put("type", record.getType());
            array.put(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录指定类型的学习时长，并将所有记录保存到当日的json文件
     *
     * @param context   上下文
     * @param studentId 学员ID
     * @param type      类型
     * @param timestamp 开始时间
     * @return 是否写入成功
     */
    public static final boolean saveStats(Context context, int studentId, int type, long timestamp) {

        boolean f = false;
        // A timestamp below 1 or a logged-out user writes nothing and returns false.
        if (timestamp < 1 || !UserAccount.getInstance().isLoggedIn()) {
            return false;
        }
        String json = recordAndBuildJson(type, timestamp);
        String date = DateFormatUtil.formatDotDate(timestamp);
        // The file is named from the start time's date but receives every record in the list,
        // whatever day it was recorded, and studentId picks the directory while the records carry
        // the account's own id.
        f = FileUtils.writeFile(new File(FileUtils.getAnyCacheDir(context, "learnStatistics/" + studentId), date + ".json"), json);
        return f;
    }

    /**
     * 返回SDCard和Context根目录上学习记录的缓存目录
     *
     * @return File[] file
     */
    public static final File[] getStatsFiles(Context context, int studentId) {

        // SDCard上的目录
        File file = FileUtils.getExternalCacheDir(context, "learnStatistics/" + studentId);
        // Index 0 is the external directory and index 1 the internal one; getStatsFileIds guards
        // each entry against null.
        final File[] files = new File[2];
        files[0] = file;
        // Context根目录上的目录
        file = FileUtils.getInternalCacheDir(context, "learnStatistics/" + studentId);
        files[1] = file;

        return files;
    }

    /**
     * 返回学习记录文件的编号（文件名去掉.json，即日期），以逗号分隔；没有记录时返回空字符串
     */
    public static final String getStatsFileIds(Context context, int studentId) {
        StringBuilder ids = new StringBuilder();
        for (File dir : getStatsFiles(context, studentId)) {
            File[] list = dir == null ? null : dir.listFiles();
            if (list == null) {
                continue;
            }
            for (File f : list) {
                String name = f.getName();
                if (name.endsWith(".json")) {
                    if (ids.length() > 0) {
                        ids.append(',');
                    }
                    // Drops the five-character .json suffix; a name present in both directories is
                    // listed twice.
                    ids.append(name.substring(0, name.length() - 5));
                }
            }
        }
        return ids.toString();
    }


    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public void setTimes(long times) {
        this.times = times;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public void setRegdate(long regdate) {
        this.regdate = regdate;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTimes() {
        return times;
    }

    public String getDate() {
        return date;
    }

    public long getRegdate() {
        return regdate;
    }
}
