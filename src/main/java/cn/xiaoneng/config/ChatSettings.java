/*
 * Holds the process-wide chat SDK state in one lazily created instance: site and app credentials,
 * user identity, device and network descriptors, server addresses and the per-user message store.
 * init validates the site id and app key and gathers device data. setUser validates and composes
 * the user identity, saves it to preferences, opens the user's database, registers for push and
 * saves a JSON summary. fetchServerInfo requests a server map over HTTP, parses it into a
 * ServerInfo and caches it per site. Bad input is reported as numeric return codes, as
 * ErrorListener calls and as public validity flags. Most methods catch every exception, print it
 * and return a fallback value instead of throwing.
 */
package cn.xiaoneng.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import cn.xiaoneng.message.ChatMessage;
import cn.xiaoneng.database.DatabaseHelper;
import cn.xiaoneng.database.DatabaseOpenHelper;
import cn.xiaoneng.listener.ErrorListener;
import cn.xiaoneng.config2.SettingsLoader;
import cn.xiaoneng.storage.ChatStore;
import cn.xiaoneng.storage.ConfigLoader;
import cn.xiaoneng.util.ChatUtil;
import cn.xiaoneng.util.ConfigPreferences;
import cn.xiaoneng.util.ConnectionInfo;
import cn.xiaoneng.util.HttpUtil;
import cn.xiaoneng.util.Logger;
import cn.xiaoneng.xpush.XPushClient;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatSettings {
    private ErrorListener errorListener;
    /**
     * Created on first use by getInstance and shared by every caller, which is why setUser reads
     * values back through getInstance().
     */
    private static ChatSettings instance = null;
    /**
     * ServerInfo per site id, written by fetchServerInfo only when the fetch time is positive and
     * read by getServerInfo.
     */
    private Map<String, ServerInfo> serverInfoCache = new HashMap();
    public boolean debugMode = false;

    public boolean enabled = true;

    public String siteId = null;
    public String appKey = null;

    /**
     * Set by parseServerInfo; true only for result code 0 or 1, and a missing result field parses
     * as 1, so it counts as ok.
     */
    public boolean resultOk = true;

    public String deviceId = null;

    /**
     * Client id from ChatUtil; buildUid also uses it as the user id when no usable one is given.
     */
    public String cid = null;

    public String deviceModel = null;

    /**
     * Full composed id: site id, fixed marker, then user id, at most 60 characters.
     */
    public String uid = null;
    /**
     * The raw user id passed to setUser, or "" when it was blank.
     */
    public String shortUid = null;
    /**
     * uid with everything up to and including the marker removed, via stripShortUidPrefix.
     */
    public String suid = null;

    public String userName = null;

    public int userLevel = 0;
    /**
     * 0 when offline or unknown, 1 for WIFI, 2 for MOBILE, as set by getNetworkType.
     */
    public int networkType = 0;

    public String sdkVersion = null;

    /**
     * Last value returned by getDayStartTime: the window start in epoch milliseconds, as decimal
     * text.
     */
    public String timestamp = null;

    /**
     * When non-blank, it takes precedence over the configured flash server URL in
     * getFlashServerUrl.
     */
    public String queryUrl = null;

    /**
     * "0" or "1", derived from the user level by normalizeFlag.
     */
    public String mode = null;

    public boolean active = true;

    public boolean booted = false;

    public long lastTime = 0L;
    /**
     * Start of the current 24-hour window; 0 means no window has been opened yet.
     */
    private long dayStart = 0L;
    private DatabaseOpenHelper dbHelper = null;
    public ChatStore messageStore = null;

    public Context context = null;
    private Map<String, ChatMessage> sessionCache = new HashMap();

    /**
     * Loaded lazily by getSettings; an empty map counts as not loaded, so loading is tried again.
     */
    public Map<String, String> settings = new HashMap();

    public ServerInfo serverInfo = null;

    /**
     * init resets the site and app key flags, setUser resets the uid, name and params flags; the
     * check helpers set them false.
     */
    public boolean siteIdValid = true;
    public boolean appKeyValid = true;
    public boolean uidValid = true;

    public boolean nameValid = true;
    public boolean paramsValid = true;

    /**
     * Becomes "1" whenever getDayStartTime opens a new window; no code in this class sets it back.
     */
    public String updateFlag = "0";

    /**
     * 0 makes setUser compose the user identity and tags requests "AndroidSDK"; 1 enables
     * per-setting message tables and tags requests "AndroidAPP".
     */
    public int platform = 0;
    public int serverType = 0;

    public ConnectionInfo connInfo = null;

    public boolean logEnabled = true;
    public int chatMode = 0;

    /**
     * Sent as the issingle parameter by buildRequestChatUrl.
     */
    public int singleFlag = 0;

    public boolean inited = false;
    public boolean paused = false;

    public long refreshInterval = 300000L;
    /**
     * Field initializers run in textual order, so this starts equal to refreshInterval, 300000 ms
     * (five minutes).
     */
    public long retryInterval = this.refreshInterval;

    public boolean sdkReady = false;
    Map<String, Integer> retryCounts = new HashMap();

    public int retries = 0;

    public static ChatSettings getInstance() {
        if (instance == null) {
            instance = new ChatSettings();
        }
        return instance;
    }

    /**
     * Copies the known response keys into a ServerInfo, reducing each of the three MQTT entries to
     * its tcp address. A null map throws at the first lookup; the exception is caught and an empty
     * ServerInfo is returned with resultOk left unchanged.
     */
    private ServerInfo parseServerInfo(Map<String, String> map) {
        ServerInfo info = new ServerInfo();
        try {
            info.resultCode = parseIntSafe(map.get("result"));
            info.t2dStatus = map.get("t2dstatus");
            info.tchatGoUrl = map.get("tchatgourl");
            info.fileServer = map.get("fileserver");
            info.manageServer = map.get("manageserver");
            info.trailServer = map.get("trailserver");
            info.imMqttServer = extractServerAddress(map.get("immqttserver"), "tcp");
            info.t2dMqttServer = extractServerAddress(map.get("t2dmqttserver"), "tcp");
            info.tchatMqttServer = extractServerAddress(map.get("tchatmqttserver"), "tcp");
            info.imServer2 = map.get("imserver2");
            info.t2dServer2 = map.get("t2dserver2");
            info.tchatServer2 = map.get("tchatserver2");
            info.agentServer = map.get("agentserver");
            info.history = map.get("history");
            info.coopUrl = map.get("coopurl");
            info.queryUrl = map.get("queryurl");
            info.apiServer = map.get("apiserver");
            this.resultOk = isValidFlag(info.resultCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * A non-blank queryUrl wins, with the script path appended. Otherwise the config key is picked
     * by server type: 0 online, 1 rd, 2 test. Any other type leaves url null, so trim throws and
     * null is returned.
     */
    private String getFlashServerUrl(Context context, int serverType) {
        String url = null;
        try {
            if ((this.queryUrl != null) && (this.queryUrl.trim().length() != 0)) {
                url = this.queryUrl.trim() + "func/getflashserver.php";
            } else {
                Map map = getSettings();
                if (map == null) {
                    return null;
                }
                if (serverType == 0) {
                    url = (String) map.get("xn_flashserver_url_online");
                } else if (serverType == 1) {
                    url = (String) map.get("xn_flashserver_url_rd");
                } else if (serverType == 2) {
                    url = (String) map.get("xn_flashserver_url_test");
                }
                url = url.trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return url;
    }

    /**
     * Level 0 or below gives "0", 1 or above gives "1"; for example level 3 gives "1". The value
     * is also stored in mode as a side effect.
     */
    private String normalizeFlag(int level) {
        String result;
        try {
            if (level <= 0) {
                this.mode = "0";
            }
            if (level >= 1) {
                this.mode = "1";
            }
            result = this.mode;
        } catch (Exception e) {
            e.printStackTrace();
            result = "0";
        }
        return result;
    }

    private String extractServerAddress(String servers, String scheme) {
        String address = null;
        try {
            if ((servers != null) && (servers.trim().length() != 0)) {
                int i = servers.indexOf(scheme);
                if (i >= 0) {
                    int j = servers.substring(i).indexOf(";");
                    if (j < 0) {
                        address = servers.substring(i);
                    } else if (j > 0) {
                        address = servers.substring(i).substring(0, j);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return address;
    }

    // The uid is the site id, a marker and the user id (or the fallback), capped at 60 characters.
    private String buildUid(String siteId, String userId, String fallbackId) {
        String uid = null;
        try {
            if (userId != null) {
                // A null user id skips the check, so uidValid keeps the true value setUser set
                // before calling.
                this.uidValid = isValidUid(userId).booleanValue();
            }
            if (!this.uidValid) {
                userId = null;
                if (this.errorListener != null) {
                    this.errorListener.onError(401);
                }
            }
            uid = siteId + "_ISME9754_";
            // The marker is 10 characters, so with site id "kf_1" the prefix is 14 characters and
            // a user id longer than 46 is flagged. That id is still used and then cut to 60
            // characters below.
            if ((userId != null) && (userId.length() > 60 - uid.length())) {
                this.uidValid = false;
                if (this.errorListener != null) {
                    this.errorListener.onError(401);
                }
            }
            // A dropped or blank user id is replaced by the fallback, which setUser passes as the
            // client id.
            if ((userId == null) || (userId.trim().length() == 0)) {
                userId = fallbackId;
            }
            uid = uid + userId;
            if (uid.length() > 60) {
                uid = uid.substring(0, 60);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If anything throws, a guest id built from two copies of the current time is used
            // instead, under the same 60-character cap.
            uid = siteId + "_ISME9754_" + "guest" + System.currentTimeMillis() + System.currentTimeMillis();
            if (uid.length() > 60) {
                uid = uid.substring(0, 60);
            }
        }
        return uid;
    }

    /**
     * Only 0 and 1 are accepted; parseIntSafe turns a missing code into 1.
     */
    private boolean isValidFlag(int code) {
        if ((code != 0) && (code != 1)) {
            return false;
        }
        return true;
    }

    /**
     * Yields "Android_<release>_<model>"; a result shorter than two characters, or an exception,
     * falls back to a fixed text.
     */
    private String getDeviceInfo() {
        String info = "";
        try {
            if (Build.VERSION.RELEASE != null) {
                info = info + "Android" + "_" + Build.VERSION.RELEASE;
            }
            if (Build.MODEL != null) {
                info = info + "_" + Build.MODEL;
            }
            if ((info == null) || (info.length() < 2)) {
                info = "Android unkonwn device";
            }
        } catch (Exception e) {
            e.printStackTrace();
            info = "Android unkonwn device";
        }
        return info;
    }

    /**
     * A null or blank site id reports 201. During the first init no listener is set yet, because
     * setUser assigns it, so only the return code of init reports the error.
     */
    private boolean checkSiteId(String siteId) {
        boolean valid = true;
        if ((siteId == null) || (siteId.trim().length() == 0)) {
            this.siteIdValid = false;
            valid = false;
            if (this.errorListener != null) {
                this.errorListener.onError(201);
            }
        }
        return valid;
    }

    /**
     * Same pattern as checkSiteId, reporting 202 for a null or blank app key.
     */
    private boolean checkAppKey(String appKey) {
        boolean valid = true;
        if ((appKey == null) || (appKey.trim().length() == 0)) {
            this.appKeyValid = false;
            valid = false;
            if (this.errorListener != null) {
                this.errorListener.onError(202);
            }
        }
        return valid;
    }

    /**
     * Accepts only letters, digits, underscore, '@' and '.'; the empty string also matches. Null
     * throws inside matches and yields false.
     */
    private Boolean isValidUid(String uid) {
        Boolean valid = Boolean.valueOf(true);
        try {
            valid = Boolean.valueOf(uid.matches("[a-zA-Z0-9_@.]*"));
            return valid;
        } catch (Exception e) {
            e.printStackTrace();
            valid = Boolean.valueOf(false);
        }
        return valid;
    }

    /**
     * Removes everything through the marker only when it occurs after position 0; for example
     * "kf_1_ISME9754_bob" becomes "bob". A blank input becomes "".
     */
    private String stripShortUidPrefix(String uid) {
        try {
            if ((uid == null) || (uid.trim().length() == 0)) {
                uid = "";
                return uid;
            }
            int i = uid.indexOf("_ISME9754_");
            if (i > 0) {
                uid = uid.substring(i + "_ISME9754_".length());
            }
            return uid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uid;
    }

    /**
     * Blank names become ""; longer names are cut to their first 32 characters.
     */
    private String limitLength(String name) {
        try {
            if ((name == null) || (name.trim().length() == 0)) {
                name = "";
                return name;
            }
            if (name.length() > 32) {
                name = name.substring(0, 32);
            }
        } catch (Exception e) {
            e.printStackTrace();
            name = "";
        }
        return name;
    }

    /**
     * Keeps the level in 0..5. An out-of-range value is clamped, clears paramsValid and reports
     * 403; for example -2 becomes 0.
     */
    private int clampLevel(int level) {
        boolean clamped = false;
        if (level < 0) {
            level = 0;
            clamped = true;
        }
        if (level > 5) {
            level = 5;
            clamped = true;
        }
        try {
            if (clamped) {
                this.paramsValid = false;
                if (this.errorListener != null) {
                    this.errorListener.onError(403);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return level;
    }

    /**
     * Null, blank or unparseable text yields 1, not 0; for example "abc" returns 1 after printing
     * the exception.
     */
    private int parseIntSafe(String value) {
        int i = 1;
        try {
            if ((value == null) || (value.trim().length() == 0)) {
                return i;
            }
            i = Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Both checks run, so both listener calls can fire, and the values are stored even when
     * invalid. Returns 0, 201 or 202, or 203 if any step throws.
     */
    public int init(String siteId, String appKey, int platform, int serverType) {
        int result;
        try {
            this.siteIdValid = true;
            this.appKeyValid = true;
            checkSiteId(siteId);
            checkAppKey(appKey);
            this.siteId = siteId;
            this.appKey = appKey;
            this.platform = platform;
            this.serverType = serverType;
            buildFlashServerRequestUrl(siteId);
            this.deviceId = ChatUtil.getDeviceId(this.context, null, this.platform);
            this.cid = ChatUtil.getClientId(this.context, null);
            this.deviceModel = getDeviceInfo();
            this.sdkVersion = "2.5.1";
            this.networkType = getNetworkType();
            // 201 takes priority: with both the site id and the app key blank, the result is 201.
            result = !this.siteIdValid ? 201 : !this.appKeyValid ? 202 : 0;
        } catch (Exception e) {
            e.printStackTrace();
            result = 203;
        }
        return result;
    }

    /**
     * Returns 0 on success, 401 for a bad user id, 402 for a bad name, 403 for an out-of-range
     * level, and 404 if any step throws. Only platform 0 composes uid and shortUid; other
     * platforms keep the uid already set. On success the uid goes to preferences, the database is
     * opened, push is registered and a JSON summary is saved.
     */
    public int setUser(String userId, String userName, int level, ErrorListener listener) {
        int result;
        try {
            this.uidValid = true;
            this.nameValid = true;
            this.paramsValid = true;
            this.errorListener = listener;
            if (this.platform == 0) {
                this.userName = limitLength(userName);
                if (!this.nameValid) {
                    return 402;
                }
                this.uid = buildUid(this.siteId, userId, this.cid);
                if (!this.uidValid) {
                    return 401;
                }
                if ((userId != null) && (userId.trim().length() != 0)) {
                    this.shortUid = userId;
                } else {
                    this.shortUid = "";
                }
            }
            // suid is always taken from the current uid, after the platform 0 branch may have
            // replaced it.
            this.suid = stripShortUidPrefix(this.uid);
            // mode is derived from the raw level before clamping, so level 9 gives mode "1",
            // userLevel 5 and result 403.
            this.mode = normalizeFlag(level);
            Logger.info("\u53c2\u6570\uff0c_suid=" + this.suid + ",_uid=" + this.uid + ",_shortuid=" + this.shortUid);
            this.userLevel = clampLevel(level);
            if (!this.paramsValid) {
                result = 403;
            } else {
                // The preferences name comes from the config key xn_spname; if getSettings returns
                // null, this throws and setUser returns 404.
                new ConfigPreferences(this.context, getSettings().get("xn_spname")).put("uid", getInstance().uid);
                // A null setting id makes getListMsgKey return "listMsg" on every platform.
                initDatabase(null);
                XPushClient.register(this.context, this.siteId, this.uid, this.deviceId);
                JSONObject object = new JSONObject();
                try {
                    object.put("siteid", getInstance().siteId);
                    object.put("appkey", getInstance().appKey);
                    object.put("model", getInstance().platform);
                    object.put("servertype", getInstance().serverType);
                    object.put("uid", getInstance().uid);
                    object.put("uname", getInstance().userName);
                    object.put("suid", getInstance().suid);
                    object.put("userlevel", getInstance().userLevel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // messageStore is assigned by initDatabase; if that failed before assigning it,
                // this throws and setUser returns 404.
                this.messageStore.saveBasicInfo(object.toString());
                result = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = 404;
        }
        return result;
    }

    /**
     * URLs shorter than 80 characters return null without any request. A non-empty response
     * records the URL and the request time under "getflashserver" preferences keyed by site id.
     * The map is then parsed, tagged with the site id, saved through SettingsLoader and kept as
     * the current serverInfo. A blank URL leaves map null, so tagging throws and null is returned.
     */
    public ServerInfo fetchServerInfo(String siteId, String url) {
        ServerInfo result = null;
        try {
            Map<String, String> map;
            if ((url != null) && (url.trim().length() != 0)) {
                Logger.debug("\u6253\u5f00\u804a\u7a97\uff0c\u8bf7\u6c42\u670d\u52a1\u5668\u5730\u5740\uff01urlStr2222=" + url.toString());
                if (url.toString().length() < 80) {
                    return result;
                }
                map = HttpUtil.requestMap("flashserver", url, null);
                if ((map != null) && (map.toString().length() != 0)) {
                    ConfigPreferences preferences = new ConfigPreferences(this.context, "getflashserver");
                    preferences.put("flashserverurl" + siteId, url);
                    Long now = System.currentTimeMillis();
                    preferences.put("flashservertime" + siteId, String.valueOf(now));
                }
            } else {
                map = null;
            }
            ServerInfo info = parseServerInfo(map);
            map.put("siteidOrSellerid", siteId);
            SettingsLoader.saveSiteConfig(this.context, map);
            this.serverInfo = info;
            info.updateFetchTime();
            if ((info != null) && (info.fetchTime > 0L)) {
                this.serverInfoCache.put(siteId, info);
            }
            result = info;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only platform 1 with a non-blank setting id gets its own table name from ChatUtil; every
     * other case uses "listMsg".
     */
    public String getListMsgKey(String settingId) {
        if (this.platform == 0) {
            return "listMsg";
        }
        if (this.platform == 1) {
            if ((settingId == null) || (settingId.trim().length() == 0)) {
                return "listMsg";
            }
            return ChatUtil.toTableName(settingId);
        }
        return "listMsg";
    }

    /**
     * A blank setting id returns null. Otherwise blank uids default to the setting id, and the
     * query carries site id, setting id, uids, uid, single flag, client id, user level, current
     * time, source and SDK version.
     */
    public String buildRequestChatUrl(String baseUrl, String settingId, String uids) {

        String url = null;
        try {
            if ((settingId != null) && (settingId.trim().length() != 0)) {

                if ((uids == null) || (uids.trim().length() == 0)) {
                    uids = settingId;
                }
                StringBuilder builder = new StringBuilder("?query=requestchat&sitid=");
                url = baseUrl + builder.append(getInstance().siteId).append("&settingid=").append(settingId).append("&uids=").append(uids).append("&uid=").append(getInstance().uid).append("&issingle=").append(this.singleFlag).append("&cid=").append(getInstance().cid).append("&type=").append(getInstance().userLevel).append("&ts=").append(new Date().getTime()).append("&from=").append("AndroidSDK").append("&version=").append("2.5.1").toString();
                return url;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return url;
        }
        return url;
    }

    /**
     * Returns the start of a 24-hour window, not the current time. The first call, or a call more
     * than 86400000 ms after the start, moves the start to now and sets updateFlag to "1". For
     * example, a window opened at T returns T when called at T plus one hour.
     */
    public String getDayStartTime() {
        try {
            long now = System.currentTimeMillis();
            if ((this.dayStart == 0L) || (now - this.dayStart > 86400000L)) {
                this.dayStart = now;
                this.updateFlag = "1";
            }
            this.timestamp = (this.dayStart + "");
            return this.timestamp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return System.currentTimeMillis() + "";
    }

    /**
     * The table name is placed directly into the SQL, giving the message table its columns for
     * ids, session, JSON body and time.
     */
    public String buildCreateTableSql(String tableName) {
        return "create table if not exists " + tableName + "(id integer primary key autoincrement,msgid varchar(50),uid varchar(50),settingid varchar(50),sessionid varchar(50),msgjson varchar(200),msgtime varchar(20))";
    }

    /**
     * "connectivity" is the system service name for ConnectivityManager. A missing context or any
     * exception yields 0, like having no connection.
     */
    public int getNetworkType() {
        int i = 0;
        try {
            NetworkInfo networkInfo = ((ConnectivityManager) this.context.getSystemService("connectivity")).getActiveNetworkInfo();
            if ((networkInfo != null) && (networkInfo.isConnected())) {
                String typeName = networkInfo.getTypeName();
                if (typeName.equalsIgnoreCase("WIFI")) {
                    i = 1;
                } else if (typeName.equalsIgnoreCase("MOBILE")) {
                    i = 2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Prepares three tables: basicInfo, chatSessionsInfo and the message table chosen by
     * getListMsgKey. The database is named after uid, so setUser must set uid before calling this.
     */
    public void initDatabase(String settingId) {
        try {
            String tableName = getListMsgKey(settingId);
            String createSql = buildCreateTableSql(tableName);
            String[] createSqls = {createSql, "create table if not exists chatSessionsInfo(id integer primary key autoincrement,settingid varchar(50),chatinfojson varchar(200))", "create table if not exists basicInfo(id integer primary key autoincrement,basicinfojson varchar(200))"};

            String[] tableNames = new String[3];
            tableNames[0] = "basicInfo";
            tableNames[1] = "chatSessionsInfo";
            tableNames[2] = tableName;
            if (this.messageStore != null) {
                // An existing store means a database is already open; it is closed before a helper
                // for the current uid is created.
                DatabaseHelper.getInstance().close();
            }
            // For an existing database, the three create statements also run directly, so a
            // missing table such as a new per-setting message table gets created; "if not exists"
            // makes them harmless when the tables are already there.
            if (DatabaseHelper.hasDatabase(this.context, this.uid)) {
                this.dbHelper = new DatabaseOpenHelper(this.context, this.uid, 1, createSqls, tableNames);
                this.messageStore = new ChatStore(this.dbHelper);
                SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
                db.execSQL("create table if not exists basicInfo(id integer primary key autoincrement,basicinfojson varchar(200))");
                db.execSQL("create table if not exists chatSessionsInfo(id integer primary key autoincrement,settingid varchar(50),chatinfojson varchar(200))");
                db.execSQL(createSql);
                return;
            }
            this.dbHelper = new DatabaseOpenHelper(this.context, this.uid, 1, createSqls, tableNames);
            this.messageStore = new ChatStore(this.dbHelper);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The source is "AndroidSDK" for platform 0 and "AndroidAPP" for platform 1; other values put
     * the text "null" into the query. A null base URL returns null.
     */
    public String buildFlashServerRequestUrl(String siteId) {
        String url = null;
        try {
            String from = this.platform == 0 ? "AndroidSDK" : null;
            if (this.platform == 1) {
                from = "AndroidAPP";
            }
            String serverUrl = getFlashServerUrl(this.context, this.serverType);
            if (serverUrl != null) {
                url = serverUrl + "?siteid=" + siteId + "&from=" + from + "&version=" + this.sdkVersion + "&appkey=" + this.appKey;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    // Loads the configuration once and keeps it in memory.
    public Map<String, String> getSettings() {
        Map<String, String> map = null;
        try {
            if ((this.settings != null) && (this.settings.size() > 0)) {
                map = this.settings;
            } else if (this.context != null) {
                this.settings = ConfigLoader.loadConfig(this.context);
                map = this.settings;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * A blank site id falls back to the current site. The result is whatever the cache holds, or
     * null when the site was never fetched.
     */
    public ServerInfo getServerInfo(String siteId) {
        ServerInfo info;
        try {
            if ((siteId == null) || (siteId.trim().length() == 0)) {
                siteId = this.siteId;
            }
            info = this.serverInfoCache.get(siteId);
            long now = System.currentTimeMillis();
            // An entry counts as fresh when it has a t2d status, a positive fetch time and is
            // under 900000 ms (15 minutes) old; only then is it written back under the same key.
            if ((info != null) && (info.t2dStatus != null) && (info.fetchTime > 0L) && (now - info.fetchTime < 900000L)) {
                this.serverInfoCache.put(siteId, info);
            }
        } catch (Exception e) {
            e.printStackTrace();
            info = null;
        }
        return info;
    }

    /**
     * A null or blank key returns null without consulting the cache.
     */
    public ChatMessage getSession(String key) {
        return (key != null) && (key.trim().length() != 0) ? this.sessionCache.get(key) : null;
    }

}
