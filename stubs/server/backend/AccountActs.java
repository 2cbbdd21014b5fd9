/*
 * Part of the stand-in backend (see StubServer): the acts of the account area, and the logins that every other act
 * checks a request against.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountActs {

    /** Logged-in students: student_id to session_id. */
    static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    /** Registered accounts: phone to account (password, studentId, nickname, city, img, do_subject, exam_date...). */
    static final Map<String, JSONObject> ACCOUNTS = new ConcurrentHashMap<>();
    /** Codes sent by SMS: phone#type to {code, token}. */
    private static final Map<String, String[]> CODES = new ConcurrentHashMap<>();
    /** Uploaded study-stats files: student_id to file name to content. */
    static final Map<String, Map<String, String>> STATS = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> AVATARS = new ConcurrentHashMap<>();
    private static final Random RANDOM = new Random();
    private static final String MEMBERS = "Members";

    private AccountActs() {
    }

    /** Null when the request's student_id and session_id name a login, else the session-expired envelope. */
    public static JSONObject expired(StubServer.Request r) {
        String session = SESSIONS.get(r.get("student_id"));
        return session != null && session.equals(r.get("session_id")) ? null
                : StubServer.envelope(StubServer.SESSION_EXPIRED, "登录已过期，请重新登录", null);
    }

    /** The last code sent to a phone for a purpose (1 register/bind, 2 reset), as the SMS would bring it; null if none. */
    public static String sentCode(String phone, int type) {
        String[] sent = CODES.get(phone + "#" + type);
        return sent == null ? null : sent[0];
    }

    static void register(final StubServer s) {
        s.on(MEMBERS, "sendCode", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) {
                return sendCode(r);
            }
        });
        s.on(MEMBERS, "register", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return register(r);
            }
        });
        s.on(MEMBERS, "login", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return login(r);
            }
        });
        s.on(MEMBERS, "resetPassword", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject account = ACCOUNTS.get(r.get("phone"));
                if (account == null) {
                    return error("该手机号未注册");
                }
                if (!takeCode(r, 2)) {
                    return error("验证码错误");
                }
                account.put("password", r.get("password"));
                return StubServer.envelope(StubServer.OK, "密码已重置", null);
            }
        });
        s.on(MEMBERS, "changePassword", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject account = loggedIn(r);
                if (account == null) {
                    return expired(r);
                }
                if (!account.getString("password").equals(r.get("old_password"))) {
                    return error("原密码错误");
                }
                account.put("password", r.get("new_password"));
                return StubServer.envelope(StubServer.OK, "密码修改成功", null);
            }
        });
        s.on(MEMBERS, "updateNickname", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject account = loggedIn(r);
                if (account == null) {
                    return expired(r);
                }
                if (r.get("nickname").trim().isEmpty()) {
                    return error("昵称不能为空");
                }
                account.put("nickname", r.get("nickname"));
                return StubServer.envelope(StubServer.OK, "昵称修改成功", new JSONObject().put("nickname", r.get("nickname")));
            }
        });
        s.on(MEMBERS, "updateCity", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject account = loggedIn(r);
                if (account == null) {
                    return expired(r);
                }
                account.put("city", r.get("city"));
                return StubServer.envelope(StubServer.OK, "城市修改成功", null);
            }
        });
        s.on(MEMBERS, "bindMobile", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject account = loggedIn(r);
                if (account == null) {
                    return expired(r);
                }
                String phone = r.get("phone");
                if (ACCOUNTS.containsKey(phone)) {
                    return error("该手机号已注册");
                }
                if (!takeCode(r, 1)) {
                    return error("验证码错误");
                }
                ACCOUNTS.remove(account.getString("phone"));
                account.put("phone", phone);
                ACCOUNTS.put(phone, account);
                return StubServer.envelope(StubServer.OK, "绑定成功", null);
            }
        });
        s.on(MEMBERS, "uploadAvatar", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject account = loggedIn(r);
                if (account == null) {
                    return expired(r);
                }
                byte[] jpeg = r.files.get("avatar");
                if (jpeg == null || jpeg.length == 0) {
                    return error("头像上传失败");
                }
                final String path = "Members/avatar/" + r.get("student_id");
                AVATARS.put(path, jpeg);
                s.on(path, null, new StubServer.Act() {
                    @Override
                    public Object handle(StubServer.Request fetch) {
                        return AVATARS.get(path);
                    }
                });
                account.put("img", "http://api.example/" + path);
                return StubServer.envelope(StubServer.OK, "头像上传成功", new JSONObject().put("img", account.get("img")));
            }
        });
        s.on(MEMBERS, "getExamTime", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) {
                JSONObject expired = expired(r);
                return expired != null ? expired : StubServer.ok(s.seed.optJSONArray("exam_periods"));
            }
        });
        s.on(MEMBERS, "setDoSubject", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject account = loggedIn(r);
                if (account == null) {
                    return expired(r);
                }
                account.put("do_subject", r.get("subject_ids"));
                return StubServer.ok(null);
            }
        });
        s.on(MEMBERS, "setExamTime", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject account = loggedIn(r);
                if (account == null) {
                    return expired(r);
                }
                account.put("exam_date", r.get("exam_date"));
                return StubServer.ok(null);
            }
        });
        s.on("Other", "getWeixinCode", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return StubServer.ok(new JSONObject().put("weixin-code", s.seed.getJSONObject("weixin_code")));
            }
        });
        s.on("DoTime", "uploadStudyTime", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject expired = expired(r);
                if (expired != null) {
                    return expired;
                }
                Map<String, String> kept = stats(r.get("student_id"));
                for (Map.Entry<String, byte[]> file : r.files.entrySet()) {
                    kept.put(file.getKey().replace(".json", ""), new String(file.getValue(), "UTF-8"));
                }
                return StubServer.envelope(StubServer.OK, "上传成功", null);
            }
        });
        s.on("DoTime", "confirmStudyTime", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) {
                JSONObject expired = expired(r);
                if (expired != null) {
                    return expired;
                }
                Map<String, String> kept = stats(r.get("student_id"));
                for (String id : r.get("ids").split(",")) {
                    if (!kept.containsKey(id)) {
                        return error("记录" + id + "未上传");
                    }
                }
                return StubServer.ok(null);
            }
        });
    }

    private static JSONObject sendCode(StubServer.Request r) {
        String phone = r.get("phone");
        int type = r.getInt("type");
        if (!phone.matches("1\\d{10}")) {
            return error("手机号格式不正确");
        }
        if (type == 1 && ACCOUNTS.containsKey(phone)) {
            return error("该手机号已注册");
        }
        if (type == 2 && !ACCOUNTS.containsKey(phone)) {
            return error("该手机号未注册");
        }
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        String token = UUID.randomUUID().toString();
        // No SMS goes out: the code is only kept in CODES, where sentCode reads it.
        CODES.put(phone + "#" + type, new String[]{code, token});
        try {
            return StubServer.envelope(StubServer.OK, "验证码已发送", new JSONObject().put("token", token));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject register(StubServer.Request r) throws Exception {
        String phone = r.get("phone");
        if (ACCOUNTS.containsKey(phone)) {
            return error("该手机号已注册");
        }
        if (!takeCode(r, 1)) {
            return error("验证码错误");
        }
        int id = 1000 + ACCOUNTS.size() + 1;
        JSONObject account = new JSONObject()
                .put("phone", phone)
                .put("password", r.get("password"))
                .put("nickname", r.get("nickname"))
                .put("studentId", id)
                .put("membersId", id)
                .put("uid", id)
                .put("email", "")
                .put("city", "")
                .put("img", "")
                .put("do_subject", "");
        ACCOUNTS.put(phone, account);
        return StubServer.envelope(StubServer.OK, "注册成功", user(account));
    }

    /** Logs in by phone or nickname and password; hands out a new session. */
    private static JSONObject login(StubServer.Request r) throws Exception {
        String name = r.get("username");
        JSONObject account = ACCOUNTS.get(name);
        if (account == null) {
            for (JSONObject a : ACCOUNTS.values()) {
                if (a.getString("nickname").equals(name)) {
                    account = a;
                }
            }
        }
        if (account == null) {
            return error("账号不存在");
        }
        if (!account.getString("password").equals(r.get("password"))) {
            return error("密码错误");
        }
        return StubServer.envelope(StubServer.OK, "登录成功", user(account));
    }

    /** The user object the app reads (UserAccount(JSONObject)), with a fresh session recorded in SESSIONS. */
    private static JSONObject user(JSONObject account) throws Exception {
        String session = UUID.randomUUID().toString();
        SESSIONS.put(account.getString("studentId"), session);
        JSONObject user = new JSONObject(account.toString());
        user.remove("password");
        return user.put("sessionId", session)
                .put("user_other_data", new JSONObject()
                        .put("do_subject", account.getString("do_subject"))
                        .put("no_path_subject", new JSONArray()));
    }

    /** The account of the request's login, or null. */
    static JSONObject loggedIn(StubServer.Request r) throws Exception {
        if (expired(r) != null) {
            return null;
        }
        for (JSONObject a : ACCOUNTS.values()) {
            if (a.getString("studentId").equals(r.get("student_id"))) {
                return a;
            }
        }
        return null;
    }

    /** True when the request's code (and token, if sent) match the code sent for its phone; the code is used up. */
    private static boolean takeCode(StubServer.Request r, int type) {
        String key = r.get("phone") + "#" + type;
        String[] sent = CODES.get(key);
        String token = r.get("verify_token");
        if (sent == null || !sent[0].equals(r.get("code").trim()) || !token.isEmpty() && !token.equals(sent[1])) {
            return false;
        }
        CODES.remove(key);
        return true;
    }

    private static Map<String, String> stats(String studentId) {
        Map<String, String> kept = STATS.get(studentId);
        if (kept == null) {
            kept = new ConcurrentHashMap<>();
            STATS.put(studentId, kept);
        }
        return kept;
    }

    private static JSONObject error(String ret) {
        return StubServer.envelope(StubServer.ERROR, ret, null);
    }
}
