/*
 * Stand-in for the servers of the Xiaoneng customer-service chat SDK (cn.xiaoneng), part of the stand-in backend: the
 * flash server that lists a site's chat servers, the chat request, and the XPush server's login and badge reset. The
 * app reaches them through the proxy setting like every other host, the push module's LAN fallback address included.
 * The chat itself runs in the local chat engine (stubs/java/cn/xiaoneng/chat/ChatManager.java).
 */
package backend;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChatActs {
    /** Host of the chat servers the flash server hands out. */
    private static final String HOST = "http://chat.xiaoneng.example/";

    /** XPush logins: user id to client id. */
    private static final Map<String, String> pushLogins = new ConcurrentHashMap<>();
    /** Chat requests per setting id: visitor uid to the time of the request. */
    private static final Map<String, Map<String, Long>> chatRequests = new ConcurrentHashMap<>();

    public static void register(StubServer s) {
        s.on("func/getflashserver.php", null, new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return flashServer(r);
            }
        });
        s.on("func/chat.php", null, new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return requestChat(r);
            }
        });
        s.on("thirdpush/login", null, new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return pushLogin(r);
            }
        });
        s.on("thirdpush/badge", null, new StubServer.Act() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return pushBadge(r);
            }
        });
    }

    /** The site's servers; result 0 when siteid and appkey are given, else 2 (the SDK accepts only 0 and 1). */
    private static JSONObject flashServer(StubServer.Request r) throws Exception {
        String site = r.get("siteid");
        JSONObject o = new JSONObject();
        if (site.isEmpty() || r.get("appkey").isEmpty()) {
            return o.put("result", 2);
        }
        return o.put("result", 0)
                .put("t2dstatus", "1")
                .put("tchatgourl", HOST + "func/chat.php")
                .put("queryurl", HOST)
                .put("fileserver", HOST + "file/" + site + "/")
                .put("manageserver", HOST + "manage/")
                .put("trailserver", HOST + "trail/")
                .put("agentserver", HOST + "agent/")
                .put("history", HOST + "history/")
                .put("apiserver", HOST + "api/")
                .put("immqttserver", "tcp://chat.xiaoneng.example:1883")
                .put("t2dmqttserver", "tcp://chat.xiaoneng.example:1883")
                .put("tchatmqttserver", "tcp://chat.xiaoneng.example:1883")
                .put("xpushim", HOST + "xpushim")
                .put("xpushthirdpush", HOST + "thirdpush");
    }

    /** query=requestchat: notes the visitor's request for the setting and says how many wait for it. */
    private static JSONObject requestChat(StubServer.Request r) throws Exception {
        String setting = r.get("settingid");
        String uid = r.get("uid");
        JSONObject o = new JSONObject();
        if (!"requestchat".equals(r.get("query")) || setting.isEmpty() || uid.isEmpty()) {
            return o.put("result", 1);
        }
        chatRequests.putIfAbsent(setting, new ConcurrentHashMap<String, Long>());
        Map<String, Long> waiting = chatRequests.get(setting);
        waiting.put(uid, System.currentTimeMillis());
        return o.put("result", 0).put("settingid", setting).put("uid", uid)
                .put("sessionid", setting + "_" + uid).put("visitors", waiting.size());
    }

    /** XPush login: notes the device of the user; a login without user or client id has expired. */
    private static JSONObject pushLogin(StubServer.Request r) throws Exception {
        String user = r.get("userid");
        String client = r.get("clientid");
        boolean expire = user.isEmpty() || "null".equals(user) || client.isEmpty() || "null".equals(client);
        if (!expire) {
            pushLogins.put(user, client);
        }
        return new JSONObject().put("expire", expire);
    }

    /** Badge reset of a user's chat with a setting: only for a logged-in user. */
    private static JSONObject pushBadge(StubServer.Request r) throws Exception {
        String user = r.get("userid");
        boolean known = pushLogins.containsKey(user);
        return new JSONObject().put("result", known ? 0 : 1).put("userid", user).put("settingid", r.get("settingid"))
                .put("unread", 0);
    }
}
