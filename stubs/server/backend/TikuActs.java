/*
 * Part of the stand-in backend (see StubServer): the acts of the question bank (chapters, questions, answers, records, wrong book, favourites, notes, papers, reports).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class TikuActs {

    /** apiBase is the bare host, so its acts arrive on the empty path. */
    private static final String BASE = "", TIKU = "Tiku", NOTE = "Note", POINT = "ChapterPoint";
    private static final int PAGE = 10;

    /** Answers given: student_id to item_id (questions and sub-questions alike) to the answer. */
    static final Map<String, Map<Integer, String>> ANSWERS = new ConcurrentHashMap<>();
    /** Wrong book and favourites: student_id to the top-level item ids, in the order they came. */
    static final Map<String, Set<Integer>> WRONG = new ConcurrentHashMap<>();
    static final Map<String, Set<Integer>> FAVORITES = new ConcurrentHashMap<>();
    /** Knowledge points a student marked as known. */
    static final Map<String, Set<Integer>> KNOWN = new ConcurrentHashMap<>();
    /** Exercise history per student: the paper logs of exerciesHistoryList. */
    static final Map<String, List<JSONObject>> HISTORY = new ConcurrentHashMap<>();
    static final List<Note> NOTES = Collections.synchronizedList(new ArrayList<Note>());
    private static final AtomicInteger NOTE_IDS = new AtomicInteger(1);

    static final class Note {
        int id, itemId;
        String student, content, isself;
        long regdate;
        final Set<String> collectors = Collections.synchronizedSet(new LinkedHashSet<String>());
    }

    private final StubServer s;
    /** Every question of the seed by id, sub-questions included; sub-question id to its parent. */
    private final Map<Integer, JSONObject> items = new HashMap<>();
    private final Map<Integer, Integer> parents = new HashMap<>();
    private final Map<Integer, JSONObject> points = new HashMap<>();

    private TikuActs(StubServer s) {
        this.s = s;
        JSONArray all = s.seed.optJSONArray("tk_items");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject item = all.optJSONObject(i);
            items.put(item.optInt("item_id"), item);
            JSONArray sons = item.optJSONArray("sonitem");
            for (int j = 0; sons != null && j < sons.length(); j++) {
                items.put(sons.optJSONObject(j).optInt("item_id"), sons.optJSONObject(j));
                parents.put(sons.optJSONObject(j).optInt("item_id"), item.optInt("item_id"));
            }
        }
        indexPoints(s.seed.optJSONArray("tk_points"));
    }

    private void indexPoints(JSONArray list) {
        for (int i = 0; list != null && i < list.length(); i++) {
            points.put(list.optJSONObject(i).optInt("id"), list.optJSONObject(i));
            indexPoints(list.optJSONObject(i).optJSONArray("son_chapter"));
        }
    }

    static void register(final StubServer s) {
        final TikuActs t = new TikuActs(s);
        t.handouts(t.subject());
        StubServer.Act firstCate = new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return t.firstCate(r);
            }
        };
        s.on(BASE, "getFirstCate", firstCate);
        s.on(TIKU, "getFirstCate", firstCate);
        s.on(TIKU, "getAnotherCate", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return t.anotherCate(r);
            }
        });
        s.on(BASE, "doItemOneByOne", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return t.oneByOne(r);
            }
        });
        s.on(TIKU, "doItemOneByOneSubmit", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return t.submit(r);
            }
        });
        s.on(TIKU, "emptyOnebyOneData", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return t.emptyRecord(r);
            }
        });
        s.on(TIKU, "getItemInfoByUrl", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) {
                JSONObject item = t.items.get(r.getInt("item_id"));
                if (item == null) {
                    return "<p>试题不存在</p>";
                }
                return "<p>" + ("analysis".equals(r.get("type")) ? item.optString("analysis") : item.optString("title"))
                        + "</p>";
            }
        });
        s.on(TIKU, "getItemInfo", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return t.itemInfo(r);
            }
        });
        s.on(TIKU, "getOneItemDetails", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject item = t.items.get(r.getInt("item_id"));
                if (item == null) {
                    return StubServer.envelope(StubServer.ERROR, "试题不存在", null);
                }
                return StubServer.ok(t.detail(item, t.student(r)));
            }
        });
        s.on(TIKU, "favoriteExam", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) {
                JSONObject expired = AccountActs.expired(r);
                if (expired != null) {
                    return expired;
                }
                if (!t.items.containsKey(r.getInt("item_id"))) {
                    return StubServer.envelope(StubServer.ERROR, "试题不存在", null);
                }
                Set<Integer> set = set(FAVORITES, r.get("student_id"));
                if (r.getInt("isdel") == 2) {
                    set.add(r.getInt("item_id"));
                } else {
                    set.remove(r.getInt("item_id"));
                }
                return StubServer.ok(null);
            }
        });
        s.on(BASE, "cancelErrorItem", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) {
                JSONObject expired = AccountActs.expired(r);
                if (expired != null) {
                    return expired;
                }
                if (!set(WRONG, r.get("student_id")).remove(r.getInt("item_id"))) {
                    return StubServer.envelope(StubServer.ERROR, "该题不在错题本中", null);
                }
                return StubServer.envelope(3666, "已移出错题本", null);
            }
        });
        s.on(TIKU, "correct", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject expired = AccountActs.expired(r);
                if (expired != null) {
                    return expired;
                }
                if (!t.items.containsKey(r.getInt("question_id")) || r.getInt("error_type") < 1
                        || r.getInt("error_type") > 6) {
                    return StubServer.envelope(StubServer.ERROR, "纠错信息有误", null);
                }
                return StubServer.envelope(StubServer.OK, "提交成功，感谢纠错", null);
            }
        });
        s.on(BASE, "getUserItem", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return t.userItems(r);
            }
        });
        s.on(BASE, "getLikeItem", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return t.likeItems(r);
            }
        });
        s.on(TIKU, "exerciesHistoryList", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) {
                JSONObject expired = AccountActs.expired(r);
                if (expired != null) {
                    return expired;
                }
                List<JSONObject> logs = HISTORY.get(r.get("student_id"));
                return StubServer.ok(page(logs == null ? new ArrayList<JSONObject>() : logs, r.getInt("page_num")));
            }
        });
        s.on(NOTE, "noteList", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return t.noteList(r);
            }
        });
        s.on(NOTE, "noteHandle", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return t.noteHandle(r);
            }
        });
        s.on(NOTE, "collect", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) {
                JSONObject expired = AccountActs.expired(r);
                if (expired != null) {
                    return expired;
                }
                Note note = note(r.getInt("note_id"));
                if (note == null) {
                    return StubServer.envelope(StubServer.ERROR, "笔记不存在", null);
                }
                if ("0".equals(r.get("status"))) {
                    note.collectors.add(r.get("student_id"));
                } else {
                    note.collectors.remove(r.get("student_id"));
                }
                return StubServer.envelope(StubServer.OK, "", null);
            }
        });
        s.on(POINT, "getAllChapterAndStudentInfo", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return StubServer.ok(new JSONObject().put("chapter_list",
                        t.pointList(s.seed.optJSONArray("tk_points"), t.student(r), r)));
            }
        });
        s.on(POINT, "studentKnowIt", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) {
                JSONObject expired = AccountActs.expired(r);
                if (expired != null) {
                    return expired;
                }
                if (!t.points.containsKey(r.getInt("chapter_id"))) {
                    return StubServer.envelope(StubServer.ERROR, "考点不存在", null);
                }
                Set<Integer> known = set(KNOWN, r.get("student_id"));
                if (r.getInt("know_it") == 1) {
                    known.add(r.getInt("chapter_id"));
                } else {
                    known.remove(r.getInt("chapter_id"));
                }
                return StubServer.envelope(StubServer.OK, "", null);
            }
        });
        // the page behind a knowledge point's summary_url
        s.on(POINT, "summary", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) {
                JSONObject point = t.points.get(r.getInt("id"));
                return point == null ? "<p>考点不存在</p>"
                        : "<h3>" + point.optString("name") + "</h3><p>" + point.optString("summary") + "</p>";
            }
        });
    }

    /** Serves the handout of each node that has one (a one-page PDF) on its url's path. */
    private void handouts(JSONObject node) {
        JSONObject handout = node.optJSONObject("video");
        if (handout != null) {
            s.on(handout.optString("url").replaceFirst("^http://[^/]+/", ""), null, new StubServer.Act() {
                @Override
                public Object handle(StubServer.Request r) throws Exception {
                    return pdf();
                }
            });
        }
        for (String key : new String[]{"chapters", "childlist"}) {
            JSONArray children = node.optJSONArray(key);
            for (int i = 0; children != null && i < children.length(); i++) {
                handouts(children.optJSONObject(i));
            }
        }
    }

    /** A blank one-page PDF. */
    static byte[] pdf() throws Exception {
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 4\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 4 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes("US-ASCII");
    }

    /** The student whose login the request carries, or null when it carries none. */
    private String student(StubServer.Request r) {
        return AccountActs.expired(r) == null ? r.get("student_id") : null;
    }

    static Set<Integer> set(Map<String, Set<Integer>> map, String student) {
        Set<Integer> set = map.get(student);
        if (set == null) {
            set = Collections.synchronizedSet(new LinkedHashSet<Integer>());
            map.put(student, set);
        }
        return set;
    }

    private Map<Integer, String> answers(String student) {
        if (student == null) {
            return new HashMap<>();
        }
        Map<Integer, String> map = ANSWERS.get(student);
        if (map == null) {
            map = new ConcurrentHashMap<>();
            ANSWERS.put(student, map);
        }
        return map;
    }

    private static Note note(int id) {
        synchronized (NOTES) {
            for (Note n : NOTES) {
                if (n.id == id) {
                    return n;
                }
            }
        }
        return null;
    }

    /** One page (1-based) of a list. */
    static JSONArray page(List<?> list, int page) {
        JSONArray out = new JSONArray();
        for (int i = (Math.max(page, 1) - 1) * PAGE; i < list.size() && out.length() < PAGE; i++) {
            out.put(list.get(i));
        }
        return out;
    }

    /** The node of the seed's subject tree with this icid (the subject itself included), or null. */
    private JSONObject node(JSONObject node, int icid) {
        if (node.optInt("icid") == icid) {
            return node;
        }
        for (String key : new String[]{"chapters", "childlist"}) {
            JSONArray children = node.optJSONArray(key);
            for (int i = 0; children != null && i < children.length(); i++) {
                JSONObject found = node(children.optJSONObject(i), icid);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private JSONObject subject() {
        return s.seed.optJSONObject("tk_subject");
    }

    /** The top-level question ids under a node, in order. */
    private List<Integer> itemIds(JSONObject node) {
        List<Integer> ids = new ArrayList<>();
        JSONArray own = node.optJSONArray("items");
        for (int i = 0; own != null && i < own.length(); i++) {
            ids.add(own.optInt(i));
        }
        for (String key : new String[]{"chapters", "childlist"}) {
            JSONArray children = node.optJSONArray(key);
            for (int i = 0; children != null && i < children.length(); i++) {
                ids.addAll(itemIds(children.optJSONObject(i)));
            }
        }
        return ids;
    }

    private static String letters(String answer) {
        char[] chars = answer.replace(",", "").replace(" ", "").toUpperCase().toCharArray();
        Arrays.sort(chars);
        return new String(chars);
    }

    /** Scores an answer against the seed's: choices as sets of letters, judge as "1"/"0", text trimmed. */
    static boolean correct(JSONObject item, String answer) {
        switch (item.optInt("type")) {
            case 1:
            case 2:
            case 7:
                return letters(answer).equals(letters(item.optString("answer")));
            case 3:
                return answer.equals(item.optString("answer"));
            default:
                return answer.trim().equals(item.optString("answer").trim());
        }
    }

    /** Whether a top-level question was answered: its own answer, or for a composite any sub-question's. */
    private boolean answered(JSONObject item, Map<Integer, String> answers) {
        if (answers.containsKey(item.optInt("item_id"))) {
            return true;
        }
        JSONArray sons = item.optJSONArray("sonitem");
        for (int i = 0; sons != null && i < sons.length(); i++) {
            if (answers.containsKey(sons.optJSONObject(i).optInt("item_id"))) {
                return true;
            }
        }
        return false;
    }

    /** Right when answered right; a composite when every sub-question is answered right. */
    private boolean right(JSONObject item, Map<Integer, String> answers) {
        JSONArray sons = item.optJSONArray("sonitem");
        if (sons != null) {
            for (int i = 0; i < sons.length(); i++) {
                if (!right(sons.optJSONObject(i), answers)) {
                    return false;
                }
            }
            return true;
        }
        String answer = answers.get(item.optInt("item_id"));
        return answer != null && correct(item, answer);
    }

    private JSONArray tags(JSONObject item) throws Exception {
        JSONArray tags = new JSONArray();
        JSONArray ids = item.optJSONArray("points");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject p = points.get(ids.optInt(i));
            if (p != null) {
                tags.put(new JSONObject().put("knowledge_id", p.optInt("id")).put("title", p.optString("name"))
                        .put("definition", p.optString("summary")));
            }
        }
        return tags;
    }

    private static int partnum(JSONObject item) {
        JSONArray options = item.optJSONArray("options");
        return options == null ? 0 : options.length();
    }

    private int noteCount(int itemId) {
        int n = 0;
        synchronized (NOTES) {
            for (Note note : NOTES) {
                n += note.itemId == itemId ? 1 : 0;
            }
        }
        return n;
    }

    /** getFirstCate: the subject with the student's share done (alread_do_rate) and right (exam_rate), in percent. */
    private JSONObject firstCate(StubServer.Request r) throws Exception {
        Map<Integer, String> answers = answers(student(r));
        List<Integer> ids = itemIds(subject());
        int done = 0, right = 0;
        for (int id : ids) {
            if (answered(items.get(id), answers)) {
                done++;
                right += right(items.get(id), answers) ? 1 : 0;
            }
        }
        JSONObject cate = new JSONObject().put("icid", subject().optInt("icid")).put("title", subject().optString("title"))
                .put("num", ids.size()).put("alread_do_rate", ids.isEmpty() ? 0 : done * 100 / ids.size())
                .put("exam_rate", done == 0 ? 0 : right * 100 / done).put("video_path", "").put("pic_path", "");
        return StubServer.ok(new JSONArray().put(cate));
    }

    private JSONObject catalogNode(JSONObject node, int parent, Map<Integer, String> answers) throws Exception {
        List<Integer> ids = itemIds(node);
        int done = 0;
        for (int id : ids) {
            done += answered(items.get(id), answers) ? 1 : 0;
        }
        JSONObject out = new JSONObject().put("icid", node.optInt("icid")).put("id", parent).put("num", ids.size())
                .put("title", node.optString("title")).put("already_rate", done);
        JSONObject handout = node.optJSONObject("video");
        if (handout != null) {
            out.put("video", new JSONObject(handout.toString()).put("duration", pdf().length));
        }
        JSONArray children = node.optJSONArray("childlist");
        if (children != null) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < children.length(); i++) {
                list.put(catalogNode(children.optJSONObject(i), node.optInt("icid"), answers));
            }
            out.put("childlist", list);
        }
        return out;
    }

    /** getAnotherCate: the chapters under a category, each with its sections, question count and how many are done. */
    private JSONObject anotherCate(StubServer.Request r) throws Exception {
        JSONObject node = node(subject(), r.getInt("icid"));
        if (node == null) {
            return StubServer.envelope(StubServer.ERROR, "章节不存在", null);
        }
        Map<Integer, String> answers = answers(student(r));
        JSONArray list = new JSONArray();
        JSONArray children = node.optJSONArray(node == subject() ? "chapters" : "childlist");
        for (int i = 0; children != null && i < children.length(); i++) {
            list.put(catalogNode(children.optJSONObject(i), node.optInt("icid"), answers));
        }
        return StubServer.ok(list);
    }

    private JSONObject practiceItem(JSONObject item, int pid, String student) throws Exception {
        Map<Integer, String> answers = answers(student);
        String answer = answers.get(item.optInt("item_id"));
        return new JSONObject().put("item_id", item.optInt("item_id")).put("type", item.optInt("type")).put("pid", pid)
                .put("partnum", partnum(item)).put("correct_answer", item.optString("answer"))
                .put("userAnswer", answer == null ? "" : answer)
                .put("istrue", answer == null ? "" : correct(item, answer) ? "1" : "2")
                .put("is_favorite", student != null && set(FAVORITES, student).contains(item.optInt("item_id")) ? 2 : 1)
                .put("notenum", noteCount(item.optInt("item_id"))).put("knowledge_point_tag", tags(item));
    }

    /** doItemOneByOne: the questions of a chapter, sub-questions after their composite, with the student's answers. */
    private JSONObject oneByOne(StubServer.Request r) throws Exception {
        JSONObject node = node(subject(), r.getInt("icid"));
        if (node == null) {
            return StubServer.envelope(StubServer.ERROR, "章节不存在", null);
        }
        String student = student(r);
        JSONArray list = new JSONArray();
        for (int id : itemIds(node)) {
            JSONObject item = items.get(id);
            list.put(practiceItem(item, 0, student));
            JSONArray sons = item.optJSONArray("sonitem");
            for (int i = 0; sons != null && i < sons.length(); i++) {
                list.put(practiceItem(sons.optJSONObject(i), id, student));
            }
        }
        return StubServer.ok(list);
    }

    /** doItemOneByOneSubmit: keeps the answers, scores them from the seed and puts the wrong ones in the wrong book. */
    private JSONObject submit(StubServer.Request r) throws Exception {
        JSONObject expired = AccountActs.expired(r);
        if (expired != null) {
            return expired;
        }
        String student = r.get("student_id");
        JSONArray record = new JSONArray(r.get("do_item_record").isEmpty() ? "[]" : r.get("do_item_record"));
        Map<Integer, String> answers = answers(student);
        int right = 0;
        for (int i = 0; i < record.length(); i++) {
            int id = record.getJSONObject(i).optInt("id");
            String answer = record.getJSONObject(i).optString("userAnswer");
            JSONObject item = items.get(id);
            if (item == null) {
                continue;
            }
            answers.put(id, answer);
            if (correct(item, answer)) {
                right++;
            } else {
                set(WRONG, student).add(parents.containsKey(id) ? parents.get(id) : id);
            }
        }
        JSONObject node = node(subject(), r.getInt("icid"));
        String title = node == null ? subject().optString("title") : node.optString("title");
        return StubServer.ok(new JSONObject().put("share_info", new JSONObject()
                .put("title", "我在「" + title + "」练习中答对了" + right + "题")
                .put("url", "http://api.example/share/chapter/" + r.getInt("icid"))
                .put("content", "共答" + record.length() + "题，答对" + right + "题")));
    }

    /** emptyOnebyOneData: forgets the student's answers to the questions under a category. */
    private JSONObject emptyRecord(StubServer.Request r) {
        JSONObject expired = AccountActs.expired(r);
        if (expired != null) {
            return expired;
        }
        JSONObject node = node(subject(), r.getInt("icid"));
        if (node == null) {
            return StubServer.envelope(StubServer.ERROR, "章节不存在", null);
        }
        Map<Integer, String> answers = answers(r.get("student_id"));
        for (int id : itemIds(node)) {
            answers.remove(id);
            JSONArray sons = items.get(id).optJSONArray("sonitem");
            for (int i = 0; sons != null && i < sons.length(); i++) {
                answers.remove(sons.optJSONObject(i).optInt("item_id"));
            }
        }
        return StubServer.envelope(StubServer.OK, "练习记录已清除", null);
    }

    /** getItemInfo: stem, options and analysis of a question, as the question page draws them. */
    private JSONObject itemInfo(StubServer.Request r) throws Exception {
        JSONObject item = items.get(r.getInt("item_id"));
        if (item == null) {
            return StubServer.envelope(StubServer.ERROR, "试题不存在", null);
        }
        StringBuilder options = new StringBuilder();
        JSONArray list = item.optJSONArray("options");
        for (int i = 0; list != null && i < list.length(); i++) {
            options.append(i == 0 ? "" : "<br />").append((char) ('A' + i)).append(". ").append(list.optString(i));
        }
        return StubServer.ok(new JSONObject().put("title", "<p>" + item.optString("title") + "</p>")
                .put("option", options.toString()).put("analysis", "<p>" + item.optString("analysis") + "</p>")
                .put("isvideo", 0).put("translate", "").put("partnum", partnum(item)));
    }

    private JSONObject detail(JSONObject item, String student) throws Exception {
        JSONObject out = new JSONObject().put("item_id", item.optInt("item_id")).put("type", item.optInt("type"))
                .put("yanswer", item.optString("answer"))
                .put("isfavorite", student != null && set(FAVORITES, student).contains(item.optInt("item_id")) ? 2 : 1)
                .put("notenum", noteCount(item.optInt("item_id"))).put("knowledge_point_tag", tags(item));
        JSONArray sons = item.optJSONArray("sonitem");
        if (sons != null) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < sons.length(); i++) {
                list.put(detail(sons.optJSONObject(i), student));
            }
            out.put("sonitem", list);
        }
        return out;
    }

    /** getUserItem: a page of the wrong book or the favourites, of one type if asked, with the count of each type. */
    private JSONObject userItems(StubServer.Request r) throws Exception {
        JSONObject expired = AccountActs.expired(r);
        if (expired != null) {
            return expired;
        }
        Set<Integer> set = set("favorite".equals(r.get("r_type")) ? FAVORITES : WRONG, r.get("student_id"));
        List<JSONObject> list = new ArrayList<>();
        Map<Integer, Integer> counts = new TreeMap<>();
        synchronized (set) {
            for (int id : set) {
                JSONObject item = items.get(id);
                int type = item.optInt("type");
                counts.put(type, counts.containsKey(type) ? counts.get(type) + 1 : 1);
                if (r.get("type").isEmpty() || r.getInt("type") == type) {
                    list.add(new JSONObject().put("item_id", id).put("title", item.optString("title")).put("type", type));
                }
            }
        }
        JSONObject data = new JSONObject().put("item", page(list, r.getInt("page_num")));
        if ("true".equals(r.get("is_num"))) {
            JSONArray types = new JSONArray();
            for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
                types.put(new JSONObject().put("type", e.getKey())
                        .put("name", s.seed.getJSONObject("tk_types").optString("" + e.getKey())).put("num", e.getValue()));
            }
            data.put("item_type_num", types);
        }
        return StubServer.ok(data);
    }

    /** getLikeItem: the other questions of a knowledge point. */
    private JSONObject likeItems(StubServer.Request r) throws Exception {
        JSONObject expired = AccountActs.expired(r);
        if (expired != null) {
            return expired;
        }
        JSONArray list = new JSONArray();
        for (int id : itemIds(subject())) {
            JSONObject item = items.get(id);
            JSONArray ids = item.optJSONArray("points");
            boolean tagged = false;
            for (int i = 0; ids != null && i < ids.length(); i++) {
                tagged |= ids.optInt(i) == r.getInt("knowledge_id");
            }
            if (!tagged || id == r.getInt("item_id")) {
                continue;
            }
            JSONObject one = practiceItem(item, 0, r.get("student_id"));
            JSONArray sons = item.optJSONArray("sonitem");
            if (sons != null) {
                JSONArray sub = new JSONArray();
                for (int i = 0; i < sons.length(); i++) {
                    JSONObject son = sons.optJSONObject(i);
                    sub.put(new JSONObject().put("item_id", son.optInt("item_id")).put("partnum", partnum(son))
                            .put("type", son.optInt("type")).put("yanswer", son.optString("answer")));
                }
                one.put("sonitem", sub);
            }
            list.put(one);
        }
        return StubServer.envelope(3666, "", new JSONObject().put("num", list.length()).put("item_info", list));
    }

    /** noteList: type 0 the notes on a question (own ones and others' public ones), type 1 own notes (style 0) or collected ones (style 1). */
    private JSONObject noteList(StubServer.Request r) throws Exception {
        String student = student(r);
        if (r.getInt("type") == 1 && student == null) {
            return AccountActs.expired(r);
        }
        List<JSONObject> list = new ArrayList<>();
        List<Note> notes;
        synchronized (NOTES) {
            notes = new ArrayList<>(NOTES);
        }
        Collections.reverse(notes);
        for (Note n : notes) {
            boolean mine = n.student.equals(student);
            boolean show;
            if (r.getInt("type") == 0) {
                show = n.itemId == r.getInt("item_id") && (mine || "0".equals(n.isself));
            } else if ("0".equals(r.get("style"))) {
                show = mine;
            } else {
                show = n.collectors.contains(student);
            }
            if (show) {
                JSONObject author = author(n.student);
                list.add(new JSONObject().put("item_id", n.itemId).put("note_id", n.id).put("num", n.collectors.size())
                        .put("content", n.content).put("student_id", n.student).put("type", mine ? 0 : 1)
                        .put("isself", n.isself).put("img", author.optString("img"))
                        .put("nickname", author.optString("nickname", "学员" + n.student))
                        .put("cai", n.collectors.contains(student) ? 1 : 0).put("regdate", n.regdate));
            }
        }
        return StubServer.ok(page(list, r.getInt("page_num")));
    }

    private static JSONObject author(String student) {
        for (JSONObject account : AccountActs.ACCOUNTS.values()) {
            if (student.equals(account.optString("studentId"))) {
                return account;
            }
        }
        return new JSONObject();
    }

    /** noteHandle: writes a new note on a question (type 0) or edits the student's own note (type = note id). */
    private JSONObject noteHandle(StubServer.Request r) throws Exception {
        JSONObject expired = AccountActs.expired(r);
        if (expired != null) {
            return expired;
        }
        if (r.get("content").trim().isEmpty()) {
            return StubServer.envelope(StubServer.ERROR, "笔记内容不能为空", null);
        }
        Note note;
        if (r.getInt("type") == 0) {
            if (!items.containsKey(r.getInt("item_id"))) {
                return StubServer.envelope(StubServer.ERROR, "试题不存在", null);
            }
            note = new Note();
            note.id = NOTE_IDS.getAndIncrement();
            note.itemId = r.getInt("item_id");
            note.student = r.get("student_id");
            NOTES.add(note);
        } else {
            note = note(r.getInt("type"));
            if (note == null || !note.student.equals(r.get("student_id"))) {
                return StubServer.envelope(StubServer.ERROR, "笔记不存在", null);
            }
        }
        note.content = r.get("content");
        note.isself = r.get("isself");
        note.regdate = System.currentTimeMillis() / 1000;
        return StubServer.envelope(StubServer.OK, "保存成功", new JSONObject().put("note_id", note.id));
    }

    /** The knowledge points with the student's "known" mark and the page of their summary. */
    private JSONArray pointList(JSONArray list, String student, StubServer.Request r) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject p = list.optJSONObject(i);
            String url = "http://api.example/" + POINT + "?act=summary&id=" + p.optInt("id");
            JSONObject one = new JSONObject().put("id", p.optInt("id")).put("chapter_id", p.optInt("id"))
                    .put("name", p.optString("name")).put("summary", p.optString("summary")).put("rank", p.optInt("rank"))
                    .put("project_id", r.get("project_id")).put("subject_id", r.get("subject_id"))
                    .put("student_know", student != null && set(KNOWN, student).contains(p.optInt("id")) ? 1 : 0)
                    .put("summary_url", url).put("share_url", url);
            if (p.has("son_chapter")) {
                one.put("son_chapter", pointList(p.optJSONArray("son_chapter"), student, r));
            }
            out.put(one);
        }
        return out;
    }
}
