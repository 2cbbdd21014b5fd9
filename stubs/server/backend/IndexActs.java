/*
 * Part of the stand-in backend (see StubServer): the acts of news, system messages, rank, countdown, QR code, float ad, settings and feedback.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class IndexActs {

    /** Rows per page of the paged lists. */
    static final int PAGE_SIZE = 10;
    /** Feedback sent: student_id to its rows (content, ret, stat, stime, id), oldest first. */
    static final Map<String, List<JSONObject>> FEEDBACK = new ConcurrentHashMap<>();
    /** System messages read: student_id to message ids. */
    static final Map<String, Set<Integer>> READ = new ConcurrentHashMap<>();
    /** The live push switch each student set (livePushSet's setval: 2 on, 1 off). */
    static final Map<String, Integer> PUSH_SET = new ConcurrentHashMap<>();

    private IndexActs() {
    }

    static void register(final StubServer s) {
        s.on("Set", "sysMessageList", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject expired = AccountActs.expired(r);
                if (expired != null) {
                    return expired;
                }
                Set<Integer> read = read(r.get("student_id"));
                JSONArray page = page(s.seed.getJSONArray("sys_messages"), r.getInt("page_num"));
                for (int i = 0; i < page.length(); i++) {
                    JSONObject m = page.getJSONObject(i);
                    m.put("is_read", read.contains(m.getInt("id")) ? 1 : 0);
                }
                return StubServer.ok(page);
            }
        });
        s.on("Set", "readSysMessage", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) {
                JSONObject expired = AccountActs.expired(r);
                if (expired != null) {
                    return expired;
                }
                read(r.get("student_id")).add(r.getInt("sys_id"));
                return StubServer.ok(null);
            }
        });
        s.on("Other", "zixunList", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return StubServer.ok(page(s.seed.getJSONArray("zixun"), r.getInt("page_num")));
            }
        });
        s.on("Other", "zixunDetail", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONArray all = s.seed.getJSONArray("zixun");
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).getInt("id") == r.getInt("topic_id")) {
                        return StubServer.ok(all.getJSONObject(i));
                    }
                }
                return StubServer.envelope(StubServer.ERROR, "资讯不存在", null);
            }
        });
        s.on("DoTime", "getRankList", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject expired = AccountActs.expired(r);
                if (expired != null) {
                    return expired;
                }
                return StubServer.ok(rank(s.seed.getJSONArray("rank"), r.getInt("rank_type") == 200 ? "count" : "time"));
            }
        });
        s.on("Other", "wxTemplate", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) {
                if (!r.get("ext_info").contains("openid")) {
                    return StubServer.envelope(StubServer.ERROR, "缺少openid", null);
                }
                return StubServer.ok(null);
            }
        });
        s.on("", "getDownImg", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return StubServer.ok(s.seed.getJSONObject("float_ad"));
            }
        });
        s.on("Other", "OpenImg", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return StubServer.ok(s.seed.getJSONObject("splash_ad"));
            }
        });
        s.on("Other", "getPhone", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return StubServer.ok(s.seed.getString("hotline"));
            }
        });
        s.on("Set", "livePushSet", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject expired = AccountActs.expired(r);
                if (expired != null) {
                    return expired;
                }
                String value = r.get("setval");
                if (!value.equals("1") && !value.equals("2")) {
                    return new JSONObject().put("status", StubServer.ERROR).put("desc", "参数错误");
                }
                PUSH_SET.put(r.get("student_id"), Integer.valueOf(value));
                return new JSONObject().put("status", StubServer.OK).put("desc", value.equals("2") ? "已开启" : "已关闭");
            }
        });
        s.on("Set", "fankuiList", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject expired = AccountActs.expired(r);
                if (expired != null) {
                    return expired;
                }
                return StubServer.ok(page(new JSONArray(feedback(r.get("student_id"))), r.getInt("page_num")));
            }
        });
        s.on("Set", "fankui", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject expired = AccountActs.expired(r);
                if (expired != null) {
                    return expired;
                }
                String content = r.get("content").trim();
                if (content.isEmpty()) {
                    return StubServer.envelope(StubServer.ERROR, "反馈内容不能为空", null);
                }
                List<JSONObject> rows = feedback(r.get("student_id"));
                rows.add(new JSONObject().put("id", String.valueOf(rows.size() + 1)).put("content", content)
                        .put("ret", "").put("stat", "1").put("stime", System.currentTimeMillis() / 1000));
                return StubServer.envelope(StubServer.OK, "反馈成功", null);
            }
        });
    }

    /** Rows of page (1-based) of all; past the end an empty array. */
    static JSONArray page(JSONArray all, int page) throws Exception {
        JSONArray rows = new JSONArray();
        for (int i = Math.max(page - 1, 0) * PAGE_SIZE; i < all.length() && rows.length() < PAGE_SIZE; i++) {
            rows.put(new JSONObject(all.getJSONObject(i).toString()));
        }
        return rows;
    }

    /** The seed's students ordered by field (time in seconds or answer count), with ranking and rank_num. */
    static JSONArray rank(JSONArray students, final String field) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < students.length(); i++) {
            list.add(students.getJSONObject(i));
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optInt(field) - a.optInt(field);
            }
        });
        JSONArray rows = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject st = list.get(i);
            rows.put(new JSONObject().put("nickname", st.getString("nickname")).put("avatar", st.getString("avatar"))
                    .put("ranking", st.optInt(field) > 0 ? i + 1 : -1).put("rank_num", st.optInt(field)));
        }
        return rows;
    }

    private static Set<Integer> read(String studentId) {
        Set<Integer> read = READ.get(studentId);
        if (read == null) {
            READ.putIfAbsent(studentId, Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>()));
            read = READ.get(studentId);
        }
        return read;
    }

    private static List<JSONObject> feedback(String studentId) {
        List<JSONObject> rows = FEEDBACK.get(studentId);
        if (rows == null) {
            FEEDBACK.putIfAbsent(studentId, Collections.synchronizedList(new ArrayList<JSONObject>()));
            rows = FEEDBACK.get(studentId);
        }
        return rows;
    }
}
