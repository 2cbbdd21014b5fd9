/*
 * Part of the stand-in backend (see StubServer): the acts of sign-in, emblems, coupons, orders and payment.
 * Sign-ins are kept per student per day; each student gets its own copy of the seed's course orders (ids made unique
 * by the student id), and createOrder adds an unpaid order of a paid paper to them. Nothing here pays an order.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Registers the sign-in, word, coupon, order and payment handlers on the given StubServer. Each
 * handler first asks AccountActs.expired and returns that reply when there is one, except the shop
 * pages, which return HTML instead. Per-student state sits in the static maps, which are filled
 * lazily on first use. That state is guarded by locking either the student's TreeSet or the
 * OrderActs class. As a result, createOrder, cancelOrder and getAlipayKey change the same order
 * objects that myOrder lists. The encrypt helper is also used by MediaActs for replies the app
 * decrypts with its request token.
 */
public final class OrderActs {

    /** Days each student signed in, as yyyy-MM-dd. */
    static final Map<String, TreeSet<String>> SIGNS = new ConcurrentHashMap<>();
    /** Students who liked a word, by word id. */
    static final Map<String, Set<String>> LIKES = new ConcurrentHashMap<>();
    /** Each student's course orders. */
    static final Map<String, List<JSONObject>> ORDERS = new ConcurrentHashMap<>();
    /** The RSA private key (PKCS8, base64) the Alipay key act hands out. */
    private static String rsaPrivate;

    private OrderActs() {
    }

    static void register(final StubServer s) {
        s.on("Sign", "getSignInfo", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject expired = AccountActs.expired(r);
                return expired != null ? expired : StubServer.ok(signInfo(r.get("student_id")));
            }
        });
        s.on("Sign", "signIn", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject expired = AccountActs.expired(r);
                if (expired != null) {
                    return expired;
                }
                TreeSet<String> days = signs(r.get("student_id"));
                synchronized (days) {
                    if (!days.add(day(0))) {
                        return StubServer.envelope(StubServer.ERROR, "今天已经签到过了", null);
                    }
                }
                return StubServer.envelope(StubServer.OK, "签到成功，明天继续哦", new JSONObject().put("sign", 1)
                        .put("coin_num", String.valueOf(5 * days.size())).put("coin_msg", "签到获得5金币").put("coin_get", "+5"));
            }
        });
        s.on("Sign", "getEmblemInfo", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject expired = AccountActs.expired(r);
                if (expired != null) {
                    return expired;
                }
                JSONObject seed = s.seed.getJSONObject("sign_emblems");
                int cont = signInfo(r.get("student_id")).getInt("cont_sign");
                JSONArray list = new JSONArray(seed.getJSONArray("list").toString());
                for (int i = 0; i < list.length(); i++) {
                    list.getJSONObject(i).put("is_get", cont >= list.getJSONObject(i).getInt("need_days") ? 1 : 0);
                }
                return StubServer.ok(new JSONObject().put("emblem_info", list).put("emblem_wall_url", seed.getString("wall_url")));
            }
        });
        s.on("Other", "calender", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject expired = AccountActs.expired(r);
                return expired != null ? expired : StubServer.ok(calendar(s, r));
            }
        });
        s.on("OneWord", "getOneWord", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject expired = AccountActs.expired(r);
                if (expired != null) {
                    return expired;
                }
                JSONObject word = new JSONObject(s.seed.getJSONObject("one_word").toString());
                Set<String> liked = likes(word.getString("id"));
                return StubServer.ok(word.put("likes", word.getInt("likes") + liked.size())
                        .put("had_touch_like_it", liked.contains(r.get("student_id")) ? 1 : 0));
            }
        });
        s.on("OneWord", "likeIt", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject expired = AccountActs.expired(r);
                if (expired != null) {
                    return expired;
                }
                if (!s.seed.getJSONObject("one_word").getString("id").equals(r.get("word_id"))) {
                    return StubServer.envelope(StubServer.ERROR, "内容不存在", null);
                }
                return likes(r.get("word_id")).add(r.get("student_id")) ? StubServer.ok(null)
                        : StubServer.envelope(StubServer.ERROR, "已经赞过了", null);
            }
        });
        s.on("RedEnvelope", "userCouponList", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject expired = AccountActs.expired(r);
                if (expired != null) {
                    return expired;
                }
                JSONArray coupons = new JSONArray(s.seed.getJSONArray("coupons").toString());
                long now = System.currentTimeMillis() / 1000;
                for (int i = 0; i < coupons.length(); i++) {
                    JSONObject c = coupons.getJSONObject(i);
                    c.put("istimevalid", c.getLong("starttime") <= now && now < c.getLong("endtime") ? 1 : 0);
                }
                return StubServer.ok(coupons);
            }
        });
        s.on("Pay", "myOrder", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject expired = AccountActs.expired(r);
                if (expired != null) {
                    return expired;
                }
                JSONArray list = new JSONArray();
                if (r.getInt("page_num") <= 1) {
                    for (JSONObject o : orders(s, r.get("student_id"))) {
                        list.put(o);
                    }
                }
                return StubServer.ok(new JSONObject().put("listReturn", list));
            }
        });
        s.on("Order", "orderDetail", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject expired = AccountActs.expired(r);
                if (expired != null) {
                    return expired;
                }
                JSONObject order = order(s, r.get("student_id"), r.get("order_id"));
                return order == null ? StubServer.envelope(StubServer.ERROR, "订单不存在", null)
                        : StubServer.ok(new JSONObject().put("listReturn", order));
            }
        });
        s.on("Pay", "cancelOrder", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject expired = AccountActs.expired(r);
                if (expired != null) {
                    return expired;
                }
                JSONObject order = order(s, r.get("student_id"), r.get("orderid"));
                synchronized (OrderActs.class) {
                    if (order == null || order.getInt("orderstatus") != 1) {
                        return StubServer.envelope(StubServer.ERROR, "该订单不能取消", null);
                    }
                    order.put("orderstatus", 0);
                }
                return StubServer.envelope(StubServer.OK, "订单已取消", null);
            }
        });
        s.on("Pay", "accessCompleteOrder", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject expired = AccountActs.expired(r);
                if (expired != null) {
                    return expired;
                }
                // a seed paper order lists only the papers the student bought
                JSONArray seed = r.getInt("page_num") <= 1 ? s.seed.getJSONArray("paper_orders") : new JSONArray();
                JSONArray list = new JSONArray();
                for (int i = 0; i < seed.length(); i++) {
                    JSONObject order = new JSONObject(seed.getJSONObject(i).toString());
                    JSONArray papers = new JSONArray();
                    for (int j = 0; j < order.getJSONArray("paper_mj").length(); j++) {
                        JSONObject paper = order.getJSONArray("paper_mj").getJSONObject(j);
                        if (TikuActs.bought(r.get("student_id"), paper.getInt("paper_id"))) {
                            papers.put(paper);
                        }
                    }
                    if (papers.length() > 0) {
                        list.put(order.put("paper_mj", papers));
                    }
                }
                return StubServer.ok(new JSONObject().put("listComplete", list));
            }
        });
        s.on("Pay", "createOrder", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject expired = AccountActs.expired(r);
                if (expired != null) {
                    return expired;
                }
                JSONObject paper = null;
                JSONArray papers = s.seed.getJSONArray("tk_charge_papers");
                for (int i = 0; i < papers.length(); i++) {
                    if (papers.getJSONObject(i).getInt("paper_id") == r.getInt("paper_id")) {
                        paper = papers.getJSONObject(i);
                    }
                }
                if (paper == null) {
                    return StubServer.envelope(StubServer.ERROR, "试卷不存在", null);
                }
                // an unpaid order of the paid paper among the student's orders; its rid is the paper's id
                List<JSONObject> orders = orders(s, r.get("student_id"));
                String price = String.format("%.2f", paper.getDouble("price"));
                JSONObject order = new JSONObject().put("courseName", paper.getString("title"))
                        .put("payprice", paper.getDouble("price")).put("price", price).put("consume_total", price)
                        .put("edit_price", "0.00").put("orderstatus", 1).put("picUrl", paper.getString("img"))
                        .put("paytype", 1).put("rid", paper.getString("paper_id"))
                        .put("orderTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
                synchronized (OrderActs.class) {
                    order.put("orderid", "YH" + r.get("student_id") + String.format("%02d", orders.size() + 1));
                    orders.add(order);
                }
                return StubServer.ok(new JSONObject().put("order_id", order.getString("orderid"))
                        .put("rid", order.getString("rid")));
            }
        });
        s.on("Pay", "getAlipayKey", new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject expired = AccountActs.expired(r);
                if (expired != null) {
                    return expired;
                }
                JSONObject order = order(s, r.get("student_id"), r.get("order_id"));
                if (order == null || order.getInt("orderstatus") != 1) {
                    return StubServer.envelope(StubServer.ERROR, "订单状态错误", null);
                }
                JSONObject keys = new JSONObject(s.seed.getJSONObject("alipay").toString()).put("rsa_private", rsaPrivate());
                return StubServer.ok(new JSONObject().put("info", encrypt(keys.toString(), r)));
            }
        });
        // the shop page of each seed order's course and of each paid paper, whose pay link starts the app's native
        // Alipay path
        JSONArray seedOrders = s.seed.optJSONArray("orders"), chargePapers = s.seed.optJSONArray("tk_charge_papers");
        for (int i = 0; i < seedOrders.length() + chargePapers.length(); i++) {
            final String rid = i < seedOrders.length() ? seedOrders.optJSONObject(i).optString("rid")
                    : chargePapers.optJSONObject(i - seedOrders.length()).optString("paper_id");
            StubServer.Act page = new StubServer.Act() {
                @Override
                public Object handle(StubServer.Request r) {
                    JSONObject expired = AccountActs.expired(r);
                    return expired != null ? "<html><body>请先登录</body></html>"
                            : "<html><body><a href=\"http://wappaygw.alipay.com/service/rest.htm?rid=" + rid
                            + "\">支付宝支付</a></body></html>";
                }
            };
            s.on("m.php/AppShopping/app_pay/rid/" + rid, "index", page);
            s.on("m.php/Shopping/index/rid/" + rid, "index", page);
        }
    }

    private static TreeSet<String> signs(String student) {
        TreeSet<String> days = SIGNS.get(student);
        if (days == null) {
            SIGNS.putIfAbsent(student, new TreeSet<String>());
            days = SIGNS.get(student);
        }
        return days;
    }

    private static Set<String> likes(String wordId) {
        LIKES.putIfAbsent(wordId, ConcurrentHashMap.<String>newKeySet());
        return LIKES.get(wordId);
    }

    /** The day `offset` days from today, as yyyy-MM-dd. */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** Total days, the run of days ending today (or yesterday, if not signed yet today), and today's sign. */
    private static JSONObject signInfo(String student) throws Exception {
        TreeSet<String> days = signs(student);
        synchronized (days) {
            boolean today = days.contains(day(0));
            int cont = 0;
            while (days.contains(day((today ? 0 : -1) - cont))) {
                cont++;
            }
            return new JSONObject().put("cont_sign", cont).put("count_sign", days.size()).put("is_sign", today ? 1 : 0);
        }
    }

    /** Sign days and seed activities between start_month and end_month (yyyyMMdd), with the bounds the app pages by. */
    private static JSONObject calendar(StubServer s, StubServer.Request r) throws Exception {
        String start = r.get("start_month"), end = r.get("end_month");
        JSONObject signInfo = new JSONObject();
        JSONArray signList = new JSONArray();
        TreeSet<String> days = signs(r.get("student_id"));
        synchronized (days) {
            for (String d : days) {
                String key = d.replace("-", "");
                if (key.compareTo(start) >= 0 && key.compareTo(end) < 0) {
                    signList.put(new JSONObject().put("today", d));
                }
            }
            if (!days.isEmpty()) {
                signInfo.put("first_sign", new JSONObject().put("today", days.first()));
            }
        }
        signInfo.put("sign_list", signList);
        JSONArray acts = s.seed.getJSONArray("sign_activities");
        JSONArray actList = new JSONArray();
        JSONObject last = null;
        for (int i = 0; i < acts.length(); i++) {
            JSONObject a = acts.getJSONObject(i);
            String date = a.getString("note_date");
            if (date.compareTo(start) >= 0 && date.compareTo(end) < 0) {
                actList.put(a);
            }
            if (last == null || date.compareTo(last.getString("note_date")) > 0) {
                last = a;
            }
        }
        JSONObject activityInfo = new JSONObject().put("activity_list", actList);
        if (last != null) {
            activityInfo.put("last_activity", last);
        }
        return new JSONObject().put("sign_info", signInfo).put("activity_info", activityInfo);
    }

    /** The student's course orders, copied from the seed on first use. */
    private static synchronized List<JSONObject> orders(StubServer s, String student) throws Exception {
        List<JSONObject> orders = ORDERS.get(student);
        if (orders == null) {
            orders = new ArrayList<>();
            JSONArray seed = s.seed.getJSONArray("orders");
            for (int i = 0; i < seed.length(); i++) {
                JSONObject o = new JSONObject(seed.getJSONObject(i).toString());
                orders.add(o.put("orderid", "YH" + student + o.getString("orderid")));
            }
            ORDERS.put(student, orders);
        }
        return orders;
    }

    private static JSONObject order(StubServer s, String student, String orderId) throws Exception {
        for (JSONObject o : orders(s, student)) {
            if (o.getString("orderid").equals(orderId)) {
                return o;
            }
        }
        return null;
    }

    private static synchronized String rsaPrivate() throws Exception {
        if (rsaPrivate == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            rsaPrivate = java.util.Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
        }
        return rsaPrivate;
    }

    /**
     * AES/CBC without padding (the text is padded with spaces to 16 bytes), base64: the key is the first half of the
     * request's token, the IV the second half, the token being md5("TOKEN_SALT" + session_id + act + student_id), a
     * guest's student_id counting as "0" (ApiUrls.generateToken).
     */
    static String encrypt(String text, StubServer.Request r) throws Exception {
        String student = r.get("student_id").isEmpty() ? "0" : r.get("student_id");
        String token = MediaActs.md5Hex("TOKEN_SALT" + r.get("session_id") + r.get("act") + student);
        byte[] plain = text.getBytes("UTF-8");
        byte[] padded = new byte[(plain.length + 15) / 16 * 16];
        java.util.Arrays.fill(padded, (byte) ' ');
        System.arraycopy(plain, 0, padded, 0, plain.length);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(token.substring(0, 16).getBytes("UTF-8"), "AES"),
                new IvParameterSpec(token.substring(16).getBytes("UTF-8")));
        return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(padded));
    }
}
