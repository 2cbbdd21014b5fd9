/*
 * Part of the stand-in backend (see StubServer): the acts of the main screen, home, drawer, mine, dialogs.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

final class HomeActs {

    /** Students who rated the app (studentLikeApp). */
    static final Set<String> RATED = ConcurrentHashMap.newKeySet();

    private HomeActs() {
    }

    static void register(final StubServer s) {
        s.on("StartPage", "home", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return home(s, r);
            }
        });
        s.on("Project", "getSubjectList", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                // An unknown or empty project_id finds no project and gets the error envelope
                // rather than an empty list.
                JSONObject project = project(s, r.get("project_id"));
                return project == null ? StubServer.envelope(StubServer.ERROR, "项目不存在", null)
                        : StubServer.ok(project.getJSONArray("subjects"));
            }
        });
        s.on("Other", "checkHadCommentApp", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject expired = AccountActs.expired(r);
                // Reports 1 only after studentLikeApp has added this student to RATED, else 0.
                return expired != null ? expired
                        : StubServer.ok(new JSONObject().put("had_commect_app", RATED.contains(r.get("student_id")) ? 1 : 0));
            }
        });
        s.on("Other", "studentLikeApp", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject expired = AccountActs.expired(r);
                if (expired != null) {
                    return expired;
                }
                RATED.add(r.get("student_id"));
                return StubServer.ok(new JSONObject().put("had_commect_app", 1));
            }
        });
        s.on("Other", "getAppList", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                // The seed's app_list with the project appended: project_id 3 gives
                // "<app_list>?project_id=3", and an empty id gives a trailing "?project_id=".
                return StubServer.ok(new JSONObject().put("app-list", s.seed.getString("app_list") + "?project_id=" + r.get("project_id")));
            }
        });
        // The update's apk (seed version's vpath); its bytes name the version offered.
        s.on("download/app.apk", null, new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                // For appVersion 42 the body is the UTF-8 bytes of "apk 42".
                return ("apk " + s.seed.getJSONObject("version").getInt("appVersion")).getBytes("UTF-8");
            }
        });
        s.on("Other", "getStudentDoItemNum", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject expired = AccountActs.expired(r);
                // Only the count of answered questions; the right count in answered's second slot
                // is not sent here.
                return expired != null ? expired : StubServer.ok(new JSONObject().put("do-num", answered(s, r.get("student_id"))[0]));
            }
        });
        s.on("DoTime", "getStudentDoTimeInfo", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                // the mine tab asks logged out too: a request with no session is a guest's, with no study time
                JSONObject expired = r.get("session_id").isEmpty() ? null : AccountActs.expired(r);
                return expired != null ? expired : StubServer.ok(studyTime(s, r.get("student_id")));
            }
        });
    }

    /** The home page of the request's project: seed content, live times from now, and the student's own figures. */
    private static JSONObject home(StubServer s, StubServer.Request r) throws Exception {
        // The project check comes before the session check, so an unknown project gives the error
        // envelope even to an expired session.
        if (project(s, r.get("project_id")) == null) {
            return StubServer.envelope(StubServer.ERROR, "项目不存在", null);
        }
        String student = r.get("student_id");
        // Guests, with an empty or "0" student_id, skip the session check and get the seed content
        // without the personal figures below.
        boolean guest = student.isEmpty() || "0".equals(student);
        if (!guest && AccountActs.expired(r) != null) {
            return AccountActs.expired(r);
        }
        JSONObject seed = s.seed.getJSONObject("home");
        // Parsing the seed's text gives a separate copy, so the edits below never change the seed
        // and each request starts from the same content.
        JSONObject home = new JSONObject(seed.toString());
        // Dropped from the answer but still read from the seed at the unread-message loop below.
        home.remove("import_sys_id");
        long now = System.currentTimeMillis() / 1000;
        JSONArray lives = home.getJSONArray("best_glive");
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        for (int i = 0; i < lives.length(); i++) {
            JSONObject live = lives.getJSONObject(i);
            // Offsets are in seconds from now: with now 1000000, start_offset -600 and duration
            // 3600, start is 999400 and end 1003000, so the live is already running; s_time and
            // e_time use the JVM's default time zone.
            long start = now + live.getLong("start_offset");
            long end = start + live.getLong("duration");
            live.put("start_timestamp", start).put("end_timestamp", end)
                    .put("s_time", hm.format(new Date(start * 1000))).put("e_time", hm.format(new Date(end * 1000)));
        }
        if (!guest) {
            int[] answered = answered(s, student);
            // Whole percent, rounded down: 7 right of 9 answered gives 77; no answers gives 0
            // rather than dividing by zero.
            home.put("item_num", answered[0]).put("accuracy", answered[0] == 0 ? 0 : answered[1] * 100 / answered[0]);
            home.put("study_time", studyTime(s, student).getJSONObject("do-all").getLong("times"));
            JSONObject account = AccountActs.loggedIn(r);
            String examDate = account == null ? "" : account.optString("exam_date");
            if (!examDate.isEmpty()) {
                // Seconds since the epoch at local midnight of the exam date; a date that does not
                // start with yyyy-MM-dd makes parse throw out of the handler.
                home.put("countdown_data", new SimpleDateFormat("yyyy-MM-dd").parse(examDate).getTime() / 1000);
            }
            Set<Integer> read = IndexActs.READ.get(student);
            JSONArray messages = s.seed.getJSONArray("sys_messages");
            int unread = 0;
            for (int i = 0; i < messages.length(); i++) {
                JSONObject m = messages.getJSONObject(i);
                // A student with no READ entry has read nothing, so every seed message counts as
                // unread.
                boolean isRead = read != null && read.contains(m.getInt("id"));
                if (!isRead) {
                    unread++;
                }
                // The important message is offered only while it is unread; once read, import_mess
                // is left out.
                if (!isRead && m.getInt("id") == seed.getInt("import_sys_id")) {
                    home.put("import_mess", new JSONObject().put("url", m.getString("url")).put("type", m.getInt("type"))
                            .put("title", m.getString("title")).put("sys_id", m.getInt("id")));
                }
            }
            home.put("system_message_num", unread);
            if (IndexActs.PUSH_SET.containsKey(student)) {
                home.put("push_live_set", IndexActs.PUSH_SET.get(student));
            }
        }
        return StubServer.ok(home);
    }

    /** Questions a student answered (TikuActs.ANSWERS, sub-questions included) and how many of them right. */
    private static int[] answered(StubServer s, String student) throws Exception {
        // Indexes top-level items and their sonitem children by item_id so answers to
        // sub-questions can be checked too; a repeated id keeps the later item.
        Map<Integer, JSONObject> items = new HashMap<>();
        JSONArray all = s.seed.getJSONArray("tk_items");
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            items.put(item.getInt("item_id"), item);
            JSONArray sons = item.optJSONArray("sonitem");
            for (int j = 0; sons != null && j < sons.length(); j++) {
                items.put(sons.getJSONObject(j).getInt("item_id"), sons.getJSONObject(j));
            }
        }
        int right = 0;
        Map<Integer, String> answers = TikuActs.ANSWERS.get(student);
        // A student who never answered gets {0, 0}, which the callers turn into zero figures.
        if (answers == null) {
            return new int[]{0, 0};
        }
        for (Map.Entry<Integer, String> answer : answers.entrySet()) {
            JSONObject item = items.get(answer.getKey());
            // An answer to an id missing from the seed still counts in the total but never as
            // right.
            if (item != null && TikuActs.correct(item, answer.getValue())) {
                right++;
            }
        }
        return new int[]{answers.size(), right};
    }

    /** Study time of a student from the stats files uploaded (DoTime uploadStudyTime), per day and in all, in seconds. */
    static JSONObject studyTime(StubServer s, String student) throws Exception {
        // A TreeMap keeps days in key order, and yyyyMMdd keys sort by date, so do-list comes out
        // oldest first.
        Map<String, Long> days = new TreeMap<>();
        long all = 0;
        Map<String, String> files = AccountActs.STATS.get(student);
        SimpleDateFormat ymd = new SimpleDateFormat("yyyyMMdd");
        if (files != null) {
            for (Map.Entry<String, String> file : files.entrySet()) {
                JSONArray records = new JSONArray(file.getValue());
                for (int i = 0; i < records.length(); i++) {
                    JSONObject rec = records.getJSONObject(i);
                    // The day of the record's start (ms), else the file's name (its date, e.g. 2026.12.14).
                    String day = rec.optLong("regdate") > 0 ? ymd.format(new Date(rec.getLong("regdate")))
                            : file.getKey().replaceAll("\\D", "");
                    // Record times are milliseconds cut down to whole seconds per record: 1999 ms
                    // adds 1 s, so short records can add 0.
                    long seconds = rec.optLong("times") / 1000;
                    // Records of the same day from different files add up into one entry.
                    days.put(day, (days.containsKey(day) ? days.get(day) : 0) + seconds);
                    all += seconds;
                }
            }
        }
        JSONArray doList = new JSONArray();
        // Starts at the advised time, so max-time is never below it even with no uploads.
        long max = s.seed.getInt("study_advise_time");
        for (Map.Entry<String, Long> day : days.entrySet()) {
            doList.put(new JSONObject().put("times", day.getValue()).put("todaydate", day.getKey()));
            max = Math.max(max, day.getValue());
        }
        JSONArray others = s.seed.getJSONArray("rank");
        long sum = 0;
        int beaten = 0;
        for (int i = 0; i < others.length(); i++) {
            long time = others.getJSONObject(i).getLong("time");
            sum += time;
            // Counts only those strictly below the student's total; with 8 ranked times and 3
            // below, beat is 3 * 100 / 8 = 37.
            if (time < all) {
                beaten++;
            }
        }
        // An empty rank gives average 0 and beat 0 instead of dividing by zero.
        long average = others.length() == 0 ? 0 : sum / others.length();
        return new JSONObject().put("do-list", doList).put("do-all", new JSONObject().put("times", all))
                .put("advise-time", s.seed.getInt("study_advise_time")).put("average-time", average)
                .put("max-time", Math.max(max, average)).put("beat", others.length() == 0 ? 0 : beaten * 100 / others.length());
    }

    private static JSONObject project(StubServer s, String projectId) throws Exception {
        JSONArray projects = s.seed.getJSONArray("projects");
        for (int i = 0; i < projects.length(); i++) {
            // Matches the number's decimal text exactly, so "07" or " 7" does not find project 7.
            if (String.valueOf(projects.getJSONObject(i).getInt("project_id")).equals(projectId)) {
                return projects.getJSONObject(i);
            }
        }
        return null;
    }
}
