/*
 * Part of the stand-in backend (see StubServer): the acts of the question bank (chapters, questions, answers, records, wrong book, favourites, notes, papers, reports, ability, paid papers).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class TikuActs {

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
    /** Exercise history per student: the paper logs of exerciesHistoryList (submitPaper puts each paper it gets first). */
    static final Map<String, List<JSONObject>> HISTORY = new ConcurrentHashMap<>();
    /** Order status of the paid papers: student_id to paper_id to status ("3"/"4" paid). Nothing in the app or the
     * stand-in writes it, only a test may: by default no paper is bought. */
    public static final Map<String, Map<Integer, String>> ORDER_STATUS = new ConcurrentHashMap<>();
    static final List<Note> NOTES = Collections.synchronizedList(new ArrayList<Note>());
    /** Papers made for students (createPaper), by pdid. */
    static final Map<Integer, Paper> PAPERS = new ConcurrentHashMap<>();
    private static final AtomicInteger PAPER_IDS = new AtomicInteger(9001), LOG_IDS = new AtomicInteger(1);
    private static final AtomicInteger NOTE_IDS = new AtomicInteger(1);

    static final class Note {
        int id, itemId;
        String student, content, isself;
        long regdate;
        final Set<String> collectors = Collections.synchronizedSet(new LinkedHashSet<String>());
    }

    /** A paper made for a student: its questions and its logs (the HISTORY entry, which HISTORY holds once one is submitted). */
    static final class Paper {
        int pdid, paperId, etype, runtime, itemScore;
        String student;
        final List<Integer> items = new ArrayList<>();
        final JSONObject history = new JSONObject();
        /** Answers of each log, by log id. */
        final Map<Integer, Map<Integer, String>> answers = new ConcurrentHashMap<>();
    }

    private final StubServer s;
    /** Every question of the seed by id, sub-questions included; sub-question id to its parent. */
    private final Map<Integer, JSONObject> items = new HashMap<>();
    private final Map<Integer, Integer> parents = new HashMap<>();
    private final Map<Integer, JSONObject> points = new HashMap<>();
    private final Map<Integer, JSONObject> seedPapers = new TreeMap<>();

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
        JSONArray papers = s.seed.optJSONArray("tk_papers");
        for (int i = 0; papers != null && i < papers.length(); i++) {
            seedPapers.put(papers.optJSONObject(i).optInt("paper_id"), papers.optJSONObject(i));
        }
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

        // papers: mock/past/app lists, papers made from a seed paper or from knowledge points, their logs and reports
        s.on(TIKU, "testPaper", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return t.testPaper(r);
            }
        });
        s.on(TIKU, "createPaper", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject expired = AccountActs.expired(r);
                if (expired != null) {
                    return expired;
                }
                JSONObject seed = t.seedPapers.get(r.getInt("paper_id"));
                if (seed == null) {
                    return StubServer.envelope(StubServer.ERROR, "试卷不存在", null);
                }
                if (t.chargePaper(r.getInt("paper_id")) != null && !bought(r.get("student_id"), r.getInt("paper_id"))) {
                    return StubServer.envelope(StubServer.ERROR, "试卷未购买", null);
                }
                List<Integer> ids = new ArrayList<>();
                for (int i = 0; i < seed.getJSONArray("items").length(); i++) {
                    ids.add(seed.getJSONArray("items").getInt(i));
                }
                Paper p = t.newPaper(r, seed.optInt("paper_id"), seed.optString("title"), ids, seed.optInt("runtime"),
                        seed.optInt("item_score"));
                return StubServer.ok(new JSONObject().put("paper", t.paper(p, null)));
            }
        });
        s.on(BASE, "createPaper", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return t.combine(r);
            }
        });
        s.on(TIKU, "repeatExam", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject expired = AccountActs.expired(r);
                if (expired != null) {
                    return expired;
                }
                Paper p = own(r);
                return p == null ? StubServer.envelope(StubServer.ERROR, "试卷不存在", null)
                        : StubServer.ok(new JSONObject().put("paper", t.paper(p, null)));
            }
        });
        s.on(TIKU, "exportPaper", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject expired = AccountActs.expired(r);
                if (expired != null) {
                    return expired;
                }
                Paper p = own(r);
                if (p == null) {
                    return StubServer.envelope(StubServer.ERROR, "试卷不存在", null);
                }
                JSONObject log = log(p, r.getInt("pdlid"), false);
                return StubServer.ok(new JSONObject().put("paper",
                        t.paper(p, log == null ? null : p.answers.get(log.optInt("paper_data_log_id")))));
            }
        });
        s.on(TIKU, "submitPaper", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return t.submitPaper(r);
            }
        });
        s.on(TIKU, "testReport", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return t.testReport(r);
            }
        });
        s.on(BASE, "getHistoryPaperList", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject expired = AccountActs.expired(r);
                if (expired != null) {
                    return expired;
                }
                List<JSONObject> list = new ArrayList<>();
                for (Paper p : papers(r.get("student_id"))) {
                    if (p.etype == r.getInt("etype")) {
                        list.add(new JSONObject().put("pdid", p.pdid).put("status", state(p))
                                .put("title", p.history.optString("title")).put("project_id", p.history.opt("project_id"))
                                .put("subject_id", p.history.opt("subject_id")).put("type", p.etype)
                                .put("sub_time", p.history.optLong("sub_time")));
                    }
                }
                JSONArray page = page(list, r.getInt("page_num"));
                return page.length() == 0 && r.getInt("page_num") <= 1 ? StubServer.envelope(StubServer.ERROR, "暂无试卷", null) : StubServer.ok(page);
            }
        });
        s.on(TIKU, "abilityAssess", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return t.assess(r);
            }
        });
        s.on(BASE, "getChargePaper", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return t.chargePapers(r);
            }
        });
        s.on(BASE, "getChargePaperDetail", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return t.chargePaperDetail(r);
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

    /** getFirstCate: the subject with the student's share done (alread_do_rate) and right (exam_rate), in percent; with
     * icid_module (the self-made paper's knowledge points) the chapters under that module (0: the subject) instead. */
    private JSONObject firstCate(StubServer.Request r) throws Exception {
        Map<Integer, String> answers = answers(student(r));
        List<JSONObject> nodes = new ArrayList<>();
        if (r.params.containsKey("icid_module")) {
            JSONObject module = r.getInt("icid_module") == 0 ? subject() : node(subject(), r.getInt("icid_module"));
            JSONArray children = module == null ? null : module.optJSONArray(module == subject() ? "chapters" : "childlist");
            for (int i = 0; children != null && i < children.length(); i++) {
                nodes.add(children.optJSONObject(i));
            }
        } else {
            nodes.add(subject());
        }
        JSONArray list = new JSONArray();
        for (JSONObject node : nodes) {
            List<Integer> ids = itemIds(node);
            int done = 0, right = 0;
            for (int id : ids) {
                if (answered(items.get(id), answers)) {
                    done++;
                    right += right(items.get(id), answers) ? 1 : 0;
                }
            }
            list.put(new JSONObject().put("icid", node.optInt("icid")).put("title", node.optString("title"))
                    .put("num", ids.size()).put("alread_do_rate", ids.isEmpty() ? 0 : done * 100 / ids.size())
                    .put("exam_rate", done == 0 ? 0 : right * 100 / done).put("video_path", node.optString("video_path")).put("pic_path", ""));
        }
        return StubServer.ok(list);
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
                .put("isvideo", item.has("app_video") ? 1 : 0).putOpt("app_video", item.optJSONObject("app_video"))
                .put("translate", "").put("partnum", partnum(item)));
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

    /** The student's papers, newest first. */
    private static List<Paper> papers(String student) {
        List<Paper> list = new ArrayList<>();
        for (Paper p : new TreeMap<>(PAPERS).descendingMap().values()) {
            if (p.student.equals(student)) {
                list.add(p);
            }
        }
        return list;
    }

    /** The request's pdid when it is a paper of the request's student, else null. */
    private static Paper own(StubServer.Request r) {
        Paper p = PAPERS.get(r.getInt("pdid"));
        return p != null && p.student.equals(r.get("student_id")) ? p : null;
    }

    /** The log pdlid of a paper, or for pdlid 0 its last log (its last finished one when finished is asked). */
    private static JSONObject log(Paper p, int pdlid, boolean finished) {
        JSONArray logs = p.history.optJSONArray("history_paper_list");
        for (int i = logs.length() - 1; i >= 0; i--) {
            JSONObject log = logs.optJSONObject(i);
            if (pdlid == 0 ? !finished || log.optInt("status") == 1 : log.optInt("paper_data_log_id") == pdlid) {
                return log;
            }
        }
        return null;
    }

    /** 1 when the paper's last log was handed in, 0 while it is unfinished (made, or only saved). */
    private static int state(Paper p) {
        JSONObject last = log(p, 0, false);
        return last == null ? 0 : last.optInt("status");
    }

    private Paper newPaper(StubServer.Request r, int paperId, String title, List<Integer> ids, int runtime, int itemScore)
            throws Exception {
        Paper p = new Paper();
        p.pdid = PAPER_IDS.getAndIncrement();
        p.paperId = paperId;
        p.etype = r.getInt("etype");
        p.student = r.get("student_id");
        p.items.addAll(ids);
        p.runtime = runtime;
        p.itemScore = itemScore;
        p.history.put("pdid", p.pdid).put("project_id", r.get("project_id")).put("subject_id", r.get("subject_id"))
                .put("status", 0).put("sub_time", System.currentTimeMillis() / 1000).put("title", title)
                .put("type", p.etype).put("history_paper_list", new JSONArray());
        PAPERS.put(p.pdid, p);
        return p;
    }

    /** createPaper on the bare host: a paper of num questions under the chosen categories (all when none), of the
     * focus type (3 all, 2 not done yet, 1 in the wrong book, 0 done before) and, for rank 1-3, of that knowledge-point rank. */
    private JSONObject combine(StubServer.Request r) throws Exception {
        JSONObject expired = AccountActs.expired(r);
        if (expired != null) {
            return expired;
        }
        String student = r.get("student_id");
        Set<Integer> pool = new LinkedHashSet<>();
        for (String icid : r.get("icids").split(",")) {
            JSONObject node = icid.trim().isEmpty() ? subject() : node(subject(), Integer.parseInt(icid.trim()));
            if (node != null) {
                pool.addAll(itemIds(node));
            }
        }
        Map<Integer, String> answers = answers(student);
        List<Integer> ids = new ArrayList<>();
        for (int id : pool) {
            boolean done = answered(items.get(id), answers);
            int type = r.getInt("type");
            boolean focus = type == 3 || type == 2 && !done || type == 1 && set(WRONG, student).contains(id)
                    || type == 0 && done;
            if (focus && (r.getInt("rank") == 0 || rank(items.get(id)) == r.getInt("rank")) && ids.size() < r.getInt("num")) {
                ids.add(id);
            }
        }
        if (ids.isEmpty()) {
            return StubServer.envelope(StubServer.ERROR, "没有符合条件的试题", null);
        }
        Paper p = newPaper(r, 0, r.get("title_test"), ids, r.getInt("takes_test") * 60, 100 / ids.size());
        return StubServer.ok(new JSONObject().put("paper", paper(p, null)));
    }

    /** The highest rank among a question's knowledge points. */
    private int rank(JSONObject item) {
        int rank = 0;
        JSONArray ids = item.optJSONArray("points");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject point = points.get(ids.optInt(i));
            rank = Math.max(rank, point == null ? 0 : point.optInt("rank"));
        }
        return rank;
    }

    /** The seed's question types of a paper in order of first appearance, each with its question ids. */
    private Map<Integer, List<Integer>> sections(Paper p) {
        Map<Integer, List<Integer>> sections = new java.util.LinkedHashMap<>();
        for (int id : p.items) {
            int type = items.get(id).optInt("type");
            if (!sections.containsKey(type)) {
                sections.put(type, new ArrayList<Integer>());
            }
            sections.get(type).add(id);
        }
        return sections;
    }

    /** A question of a paper as the paper and report pages read it, with the answer given (if any). */
    private JSONObject paperItem(JSONObject item, Map<Integer, String> answers, String student) throws Exception {
        String answer = answers.get(item.optInt("item_id"));
        JSONObject out = new JSONObject().put("ExamID", item.optInt("item_id")).put("type", item.optInt("type"))
                .put("userAnswer", answer == null ? "" : answer).put("correct_answer", item.optString("answer"))
                .put("yanswer", item.optString("answer"))
                .put("istrue", !answered(item, answers) ? 0 : right(item, answers) ? 1 : 2)
                .put("partnum", partnum(item))
                .put("favorite", set(FAVORITES, student).contains(item.optInt("item_id")) ? 2 : 1)
                .put("notenum", noteCount(item.optInt("item_id"))).put("knowledge_point_tag", tags(item));
        JSONArray sons = item.optJSONArray("sonitem");
        if (sons != null) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < sons.length(); i++) {
                list.put(paperItem(sons.optJSONObject(i), answers, student));
            }
            out.put("sonitem", list);
        }
        return out;
    }

    /** The "paper" block of createPaper/repeatExam/exportPaper: one section of questions per type. */
    private JSONObject paper(Paper p, Map<Integer, String> answers) throws Exception {
        answers = answers == null ? new HashMap<Integer, String>() : answers;
        JSONArray data = new JSONArray();
        for (List<Integer> ids : sections(p).values()) {
            JSONArray pdata = new JSONArray();
            for (int id : ids) {
                pdata.put(paperItem(items.get(id), answers, p.student));
            }
            data.put(new JSONObject().put("pdata", pdata));
        }
        return new JSONObject().put("pdid", p.pdid).put("paper_id", p.paperId).put("type", p.etype)
                .put("itemcount", p.items.size()).put("subject_id", p.history.opt("subject_id"))
                .put("title", p.history.optString("title")).put("runtime", p.runtime).put("paper_data", data);
    }

    /** submitPaper: each entry of List keeps its answers in the paper's open log (or a new one) and scores them;
     * submit_type "1" hands the paper in, "2" only saves it. The paper joins the student's HISTORY. */
    private JSONObject submitPaper(StubServer.Request r) throws Exception {
        JSONObject expired = AccountActs.expired(r);
        if (expired != null) {
            return expired;
        }
        String student = r.get("student_id");
        JSONArray list = new JSONArray(r.get("List").isEmpty() ? "[]" : r.get("List"));
        for (int i = 0; i < list.length(); i++) {
            JSONObject one = list.getJSONObject(i);
            Paper p = PAPERS.get(one.optInt("pdid"));
            if (p == null || !p.student.equals(student)) {
                return StubServer.envelope(StubServer.ERROR, "试卷不存在", null);
            }
            Map<Integer, String> answers = new HashMap<>();
            for (String pair : one.optString("ualist").split(";")) {
                String[] kv = pair.split("\\|", 2);
                if (kv.length == 2 && !kv[1].isEmpty() && !"null".equals(kv[1]) && items.containsKey(Integer.parseInt(kv[0]))) {
                    answers.put(Integer.parseInt(kv[0]), kv[1]);
                }
            }
            JSONObject log = log(p, 0, false);
            long now = System.currentTimeMillis() / 1000;
            if (log == null || log.optInt("status") == 1) {
                log = new JSONObject().put("paper_data_log_id", LOG_IDS.getAndIncrement()).put("paper_data_id", p.pdid)
                        .put("type", p.etype).put("title", p.history.optString("title")).put("regdate", one.optLong("regdate"));
                p.history.getJSONArray("history_paper_list").put(log);
            }
            p.answers.put(log.getInt("paper_data_log_id"), answers);
            int done = 0, right = 0;
            for (int id : p.items) {
                done += answered(items.get(id), answers) ? 1 : 0;
                right += right(items.get(id), answers) ? 1 : 0;
            }
            log.put("totalnum", p.items.size()).put("answered", done).put("correct", right).put("wrongnum", done - right)
                    .put("score", right * p.itemScore).put("modifydate", now).put("times", one.optInt("rt"))
                    .put("status", "1".equals(one.optString("submit_type")) ? 1 : 0);
            p.history.put("status", state(p)).put("sub_time", now);
            List<JSONObject> history = HISTORY.get(student);
            if (history == null) {
                history = Collections.synchronizedList(new ArrayList<JSONObject>());
                HISTORY.put(student, history);
            }
            history.remove(p.history);
            history.add(0, p.history);
        }
        return StubServer.ok(null);
    }

    /** The finished logs of the same paper (the same seed paper, or this one made from knowledge points), all students. */
    private static List<JSONObject> attempts(Paper p) {
        List<JSONObject> all = new ArrayList<>();
        for (Paper other : PAPERS.values()) {
            if (other == p || p.paperId != 0 && other.paperId == p.paperId) {
                JSONArray logs = other.history.optJSONArray("history_paper_list");
                for (int i = 0; i < logs.length(); i++) {
                    if (logs.optJSONObject(i).optInt("status") == 1) {
                        all.add(logs.optJSONObject(i));
                    }
                }
            }
        }
        return all;
    }

    /** testReport: the report of a log (pdlid 0: the paper's last handed-in one), computed from its answers. */
    private JSONObject testReport(StubServer.Request r) throws Exception {
        JSONObject expired = AccountActs.expired(r);
        if (expired != null) {
            return expired;
        }
        Paper p = own(r);
        JSONObject log = p == null ? null : log(p, r.getInt("pdlid"), true);
        if (log == null) {
            return StubServer.envelope(StubServer.ERROR, "暂无报告", null);
        }
        Map<Integer, String> answers = p.answers.get(log.getInt("paper_data_log_id"));
        JSONArray data = new JSONArray();
        for (Map.Entry<Integer, List<Integer>> e : sections(p).entrySet()) {
            JSONArray pdata = new JSONArray();
            int right = 0;
            for (int id : e.getValue()) {
                pdata.put(paperItem(items.get(id), answers, p.student));
                right += right(items.get(id), answers) ? 1 : 0;
            }
            data.put(new JSONObject().put("examtype", s.seed.getJSONObject("tk_types").optString("" + e.getKey()))
                    .put("usertypesocre", right * p.itemScore).put("isture", right).put("len", e.getValue().size())
                    .put("typesocre", e.getValue().size() * p.itemScore)
                    .put("typepercentum", right * 100 / e.getValue().size()).put("pdata", pdata));
        }
        int score = log.optInt("score"), lower = 0, higher = 0, sum = 0;
        List<JSONObject> all = attempts(p);
        for (JSONObject other : all) {
            lower += other.optInt("score") < score ? 1 : 0;
            higher += other.optInt("score") > score ? 1 : 0;
            sum += other.optInt("score");
        }
        String title = p.history.optString("title");
        return StubServer.ok(new JSONObject()
                .put("paperDetail", new JSONObject().put("jb", all.size() > 1 ? lower * 100 / (all.size() - 1) : 0)
                        .put("pnum", higher + 1).put("avgnum", sum / all.size()))
                .put("share_paper_info", new JSONObject().put("name", "我在「" + title + "」中得了" + score + "分")
                        .put("url", "http://api.example/share/paper/" + p.pdid + "/" + log.optInt("paper_data_log_id")))
                .put("paperData", new JSONObject().put("score", score).put("type", p.etype).put("itemcount", p.items.size())
                        .put("right_num", log.optInt("correct")).put("accuracy", log.optInt("correct") * 100 / p.items.size())
                        .put("title", title).put("cost_times", log.optInt("times")).put("paper_data", data)));
    }

    /** testPaper: the seed papers of a kind (type "1" past, "2" mock, "11" app; past ones of a year if asked), each with
     * the student's last paper made from it (isexam 0 unfinished, 1 handed in, 999 never started) and everyone's scores. */
    private JSONObject testPaper(StubServer.Request r) throws Exception {
        String student = student(r);
        JSONArray list = new JSONArray();
        for (JSONObject seed : seedPapers.values()) {
            if (!seed.optString("type").equals(r.get("type"))
                    || !r.get("year").isEmpty() && !r.get("year").equals(seed.optString("year"))) {
                continue;
            }
            Paper mine = null, any = null;
            for (Paper p : new TreeMap<>(PAPERS).values()) {
                if (p.paperId == seed.optInt("paper_id")) {
                    any = p;
                    mine = p.student.equals(student) ? p : mine;
                }
            }
            int sum = 0, highest = 0, count = 0;
            for (JSONObject log : any == null ? new ArrayList<JSONObject>() : attempts(any)) {
                sum += log.optInt("score");
                highest = Math.max(highest, log.optInt("score"));
                count++;
            }
            JSONObject last = mine == null ? null : log(mine, 0, true);
            int size = seed.getJSONArray("items").length();
            list.put(new JSONObject().put("paper_id", seed.optInt("paper_id")).put("title", seed.optString("title"))
                    .put("pdid", mine == null ? 0 : mine.pdid).put("answer_time", seed.optInt("runtime") / 60)
                    .put("source", seed.optString("source")).put("student_score", last == null ? 0 : last.optInt("score"))
                    .put("score", size * seed.optInt("item_score")).put("passscore", seed.optInt("passscore"))
                    .put("average", count == 0 ? "0" : "" + sum / count).put("highest_score", highest).put("num", size)
                    .put("isexam", mine == null ? 999 : state(mine)));
        }
        return StubServer.ok(list);
    }

    /** abilityAssess: questions done and accuracy over the practice answers and the handed-in papers, the score trend of
     * those papers (oldest first), and the knowledge points of the wrong answers (top five, the rest as other_rate). */
    private JSONObject assess(StubServer.Request r) throws Exception {
        JSONObject expired = AccountActs.expired(r);
        if (expired != null) {
            return expired;
        }
        String student = r.get("student_id");
        List<Map<Integer, String>> answerSets = new ArrayList<>();
        if (ANSWERS.containsKey(student)) {
            answerSets.add(ANSWERS.get(student));
        }
        List<JSONObject> logs = new ArrayList<>();
        List<JSONObject> history = HISTORY.get(student);
        for (int i = 0; history != null && i < history.size(); i++) {
            JSONArray list = history.get(i).optJSONArray("history_paper_list");
            for (int j = 0; list != null && j < list.length(); j++) {
                JSONObject log = list.optJSONObject(j);
                Paper p = PAPERS.get(log.optInt("paper_data_id"));
                if (log.optInt("status") == 1 && p != null && p.answers.containsKey(log.optInt("paper_data_log_id"))) {
                    logs.add(log);
                    answerSets.add(p.answers.get(log.optInt("paper_data_log_id")));
                }
            }
        }
        Collections.sort(logs, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                return Long.compare(x.optLong("modifydate"), y.optLong("modifydate"));
            }
        });
        int done = 0, right = 0, wrong = 0;
        final Map<Integer, Integer> weak = new HashMap<>();
        for (Map<Integer, String> answers : answerSets) {
            for (Map.Entry<Integer, String> e : answers.entrySet()) {
                JSONObject item = items.get(e.getKey());
                if (item == null) {
                    continue;
                }
                done++;
                if (correct(item, e.getValue())) {
                    right++;
                    continue;
                }
                // A wrong answer counts once for each of its knowledge points (a sub-question's are its parent's),
                // once as "other" when it has none.
                JSONArray ids = item.optJSONArray("points");
                if (ids == null && parents.containsKey(e.getKey())) {
                    ids = items.get(parents.get(e.getKey())).optJSONArray("points");
                }
                int tagged = 0;
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    if (points.containsKey(ids.optInt(i))) {
                        weak.put(ids.optInt(i), weak.containsKey(ids.optInt(i)) ? weak.get(ids.optInt(i)) + 1 : 1);
                        tagged++;
                    }
                }
                wrong += Math.max(1, tagged);
            }
        }
        JSONArray trend = new JSONArray();
        for (JSONObject log : logs) {
            trend.put(new JSONObject().put("pdid", log.optInt("paper_data_id")).put("title", log.optString("title"))
                    .put("itemcount", log.optInt("totalnum")).put("modifydate", log.optLong("modifydate"))
                    .put("score", log.optInt("score")));
        }
        JSONObject data = new JSONObject().put("report_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
                .put("item_total", done).put("accuracy", done == 0 ? 0 : right * 100 / done)
                .put("score", logs.isEmpty() ? -1 : logs.get(logs.size() - 1).optInt("score")).put("trend_analysis", trend);
        if (wrong > 0) {
            List<Integer> ids = new ArrayList<>(weak.keySet());
            Collections.sort(ids, new Comparator<Integer>() {
                @Override
                public int compare(Integer x, Integer y) {
                    return weak.get(y) - weak.get(x);
                }
            });
            JSONArray top5 = new JSONArray();
            int rest = wrong;
            for (int id : ids.subList(0, Math.min(5, ids.size()))) {
                JSONObject point = points.get(id);
                top5.put(new JSONObject().put("id", id).put("knowledge_id", id).put("title", point.optString("name"))
                        .put("rate", Math.round(weak.get(id) * 1000f / wrong) / 10.0).put("definition", point.optString("summary")));
                rest -= weak.get(id);
            }
            data.put("wrong_knowledge_point", new JSONObject().put("other_rate", Math.round(rest * 1000f / wrong) / 10.0)
                    .put("top5", top5));
        }
        return StubServer.ok(data);
    }

    /** Whether the student bought the paid paper: order status "3" or "4", which only a test writes. */
    static boolean bought(String student, int paperId) {
        String status = orderStatus(student, paperId);
        return "3".equals(status) || "4".equals(status);
    }

    /** The student's order status of a paid paper, "" when not bought or not logged in. */
    private static String orderStatus(String student, int paperId) {
        Map<Integer, String> orders = student == null ? null : ORDER_STATUS.get(student);
        return orders != null && orders.containsKey(paperId) ? orders.get(paperId) : "";
    }

    private JSONObject chargePaper(int paperId) {
        JSONArray list = s.seed.optJSONArray("tk_charge_papers");
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optJSONObject(i).optInt("paper_id") == paperId) {
                return list.optJSONObject(i);
            }
        }
        return null;
    }

    /** getChargePaper: a page of the paid papers with their prices and the student's order status. */
    private JSONObject chargePapers(StubServer.Request r) throws Exception {
        JSONArray seed = s.seed.optJSONArray("tk_charge_papers");
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; seed != null && i < seed.length(); i++) {
            JSONObject p = seed.optJSONObject(i);
            rows.add(new JSONObject().put("paper_id", p.optInt("paper_id")).put("title", p.optString("title"))
                    .put("price", p.optDouble("price")).put("teacherName", p.optString("teacherName"))
                    .put("mj_num", p.optString("mj_num")).put("orderstatus", orderStatus(AccountActs.expired(r) == null ? r.get("student_id") : null, p.optInt("paper_id"))));
        }
        return StubServer.ok(page(rows, r.getInt("page_num")));
    }

    /** getChargePaperDetail: cover, title, series name and the number of questions of a paid paper. */
    private JSONObject chargePaperDetail(StubServer.Request r) throws Exception {
        JSONObject p = chargePaper(r.getInt("paper_id"));
        if (p == null) {
            return StubServer.envelope(StubServer.ERROR, "试卷不存在", null);
        }
        JSONObject paper = seedPapers.get(p.optInt("paper_id"));
        int num = paper == null ? 0 : paper.optJSONArray("items").length();
        return StubServer.ok(new JSONObject().put("num", num).put("img", p.optString("img"))
                .put("title", p.optString("title")).put("name", p.optString("name")));
    }
}
