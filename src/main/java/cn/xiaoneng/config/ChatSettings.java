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
    private static ChatSettings instance = null;
    private Map<String, ServerInfo> serverInfoCache = new HashMap();
    public boolean debugMode = false;

    public boolean enabled = true;

    public String siteId = null;
    public String appKey = null;

    public boolean resultOk = true;

    public String deviceId = null;

    public String cid = null;

    public String deviceModel = null;

    public String uid = null;
    public String shortUid = null;
    public String suid = null;

    public String userName = null;

    public int userLevel = 0;
    public int networkType = 0;

    public String sdkVersion = null;

    public String timestamp = null;

    public String queryUrl = null;

    public String mode = null;

    public boolean active = true;

    public boolean booted = false;

    public long lastTime = 0L;
    private long dayStart = 0L;
    private DatabaseOpenHelper dbHelper = null;
    public ChatStore messageStore = null;

    public Context context = null;
    private Map<String, ChatMessage> sessionCache = new HashMap();

    public Map<String, String> settings = new HashMap();

    public ServerInfo serverInfo = null;

    public boolean siteIdValid = true;
    public boolean appKeyValid = true;
    public boolean uidValid = true;

    public boolean nameValid = true;
    public boolean paramsValid = true;

    public String updateFlag = "0";

    public int platform = 0;
    public int serverType = 0;

    public ConnectionInfo connInfo = null;

    public boolean logEnabled = true;
    public int chatMode = 0;

    public int singleFlag = 0;

    public boolean inited = false;
    public boolean paused = false;

    public long refreshInterval = 300000L;
    public long retryInterval = this.refreshInterval;

    public boolean sdkReady = false;
    Map<String, Integer> retryCounts = new HashMap();

    public int retries = 0;

    /**
     * Lazily created without synchronization, so the first call should come from a single thread.
     */
    public static ChatSettings getInstance() {
        if (instance == null) {
            instance = new ChatSettings();
        }
        return instance;
    }

    private ServerInfo parseServerInfo(Map<String, String> paramMap) {
        ServerInfo localServerInfo = new ServerInfo();
        try {
            localServerInfo.resultCode = parseIntSafe(paramMap.get("result"));
            localServerInfo.t2dStatus = paramMap.get("t2dstatus");
            localServerInfo.tchatGoUrl = paramMap.get("tchatgourl");
            localServerInfo.fileServer = paramMap.get("fileserver");
            localServerInfo.manageServer = paramMap.get("manageserver");
            localServerInfo.trailServer = paramMap.get("trailserver");
            localServerInfo.imMqttServer = extractServerAddress(paramMap.get("immqttserver"), "tcp");
            localServerInfo.t2dMqttServer = extractServerAddress(paramMap.get("t2dmqttserver"), "tcp");
            localServerInfo.tchatMqttServer = extractServerAddress(paramMap.get("tchatmqttserver"), "tcp");
            localServerInfo.imServer2 = paramMap.get("imserver2");
            localServerInfo.t2dServer2 = paramMap.get("t2dserver2");
            localServerInfo.tchatServer2 = paramMap.get("tchatserver2");
            localServerInfo.agentServer = paramMap.get("agentserver");
            localServerInfo.history = paramMap.get("history");
            localServerInfo.coopUrl = paramMap.get("coopurl");
            localServerInfo.queryUrl = paramMap.get("queryurl");
            localServerInfo.apiServer = paramMap.get("apiserver");
            // resultOk is set from the parsed code; an exception earlier in parsing leaves
            // resultOk unchanged and returns a partly filled object.
            this.resultOk = isValidFlag(localServerInfo.resultCode);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return localServerInfo;
    }

    private String getFlashServerUrl(Context paramContext, int paramInt) {
        String str = null;
        try {
            // An explicit query URL overrides the configured ones; it must end with "/" for the
            // appended path to be well formed.
            if ((this.queryUrl != null) && (this.queryUrl.trim().length() != 0)) {
                str = this.queryUrl.trim() + "func/getflashserver.php";
            } else {
                Map localMap = getSettings();
                if (localMap == null) {
                    return null;
                }
                // serverType selects the configured URL: 0 online, 1 rd, 2 test.
                if (paramInt == 0) {
                    str = (String) localMap.get("xn_flashserver_url_online");
                } else if (paramInt == 1) {
                    str = (String) localMap.get("xn_flashserver_url_rd");
                } else if (paramInt == 2) {
                    str = (String) localMap.get("xn_flashserver_url_test");
                }
                str = str.trim();
            }
        } catch (Exception localException) {
            localException.printStackTrace();
            return null;
        }
        return str;
    }

    /**
     * Any value of 0 or below maps to mode "0", any value of 1 or above to "1"; the field is
     * updated as a side effect.
     */
    private String normalizeFlag(int paramInt) {
        String str;
        try {
            if (paramInt <= 0) {
                this.mode = "0";
            }
            if (paramInt >= 1) {
                this.mode = "1";
            }
            str = this.mode;
        } catch (Exception localException) {
            localException.printStackTrace();
            str = "0";
        }
        return str;
    }

    private String extractServerAddress(String paramString1, String paramString2) {
        String str = null;
        try {
            if ((paramString1 != null) && (paramString1.trim().length() != 0)) {
                int i = paramString1.indexOf(paramString2);
                if (i >= 0) {
                    // The address runs from the first occurrence of the scheme to the next ";" or
                    // the end. A ";" directly at the match gives null.
                    int j = paramString1.substring(i).indexOf(";");
                    if (j < 0) {
                        str = paramString1.substring(i);
                    } else if (j > 0) {
                        str = paramString1.substring(i).substring(0, j);
                    }
                }
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return str;
    }

    // The uid is the site id, a marker and the user id (or the fallback), capped at 60 characters.
    private String buildUid(String paramString1, String paramString2, String paramString3) {
        String str = null;
        try {
            // A null user id skips validation and keeps uidValid as set by the caller; it is then
            // replaced by the fallback id below.
            if (paramString2 != null) {
                this.uidValid = isValidUid(paramString2).booleanValue();
            }
            if (!this.uidValid) {
                paramString2 = null;
                if (this.errorListener != null) {
                    this.errorListener.onError(401);
                }
            }
            str = paramString1 + "_ISME9754_";
            // An over-long user id is reported as invalid (401) but is still appended below; the
            // caller sees uidValid false and stops before using it.
            if ((paramString2 != null) && (paramString2.length() > 60 - str.length())) {
                this.uidValid = false;
                if (this.errorListener != null) {
                    this.errorListener.onError(401);
                }
            }
            if ((paramString2 == null) || (paramString2.trim().length() == 0)) {
                paramString2 = paramString3;
            }
            str = str + paramString2;
            // The 60-character cap applies to the whole uid including the site id and marker, so a
            // long site id truncates the user part, and the fallback id can also be cut short.
            if (str.length() > 60) {
                str = str.substring(0, 60);
            }
        } catch (Exception localException) {
            localException.printStackTrace();
            // The fallback uid repeats the current time twice; the result is still cut to 60
            // characters, so with a long site id part of the time may be lost.
            str = paramString1 + "_ISME9754_" + "guest" + System.currentTimeMillis() + System.currentTimeMillis();
            if (str.length() > 60) {
                str = str.substring(0, 60);
            }
        }
        return str;
    }

    /**
     * Only 0 and 1 count as valid result codes.
     */
    private boolean isValidFlag(int paramInt) {
        if ((paramInt != 0) && (paramInt != 1)) {
            return false;
        }
        return true;
    }

    private String getDeviceInfo() {
        String str = "";
        try {
            if (Build.VERSION.RELEASE != null) {
                str = str + "Android" + "_" + Build.VERSION.RELEASE;
            }
            if (Build.MODEL != null) {
                str = str + "_" + Build.MODEL;
            }
            // Falls back to a fixed label when neither release nor model could be read.
            if ((str == null) || (str.length() < 2)) {
                str = "Android unkonwn device";
            }
        } catch (Exception localException) {
            localException.printStackTrace();
            str = "Android unkonwn device";
        }
        return str;
    }

    private boolean checkSiteId(String paramString) {
        boolean bool = true;
        if ((paramString == null) || (paramString.trim().length() == 0)) {
            this.siteIdValid = false;
            bool = false;
            if (this.errorListener != null) {
                this.errorListener.onError(201);
            }
        }
        return bool;
    }

    private boolean checkAppKey(String paramString) {
        boolean bool = true;
        if ((paramString == null) || (paramString.trim().length() == 0)) {
            this.appKeyValid = false;
            bool = false;
            if (this.errorListener != null) {
                this.errorListener.onError(202);
            }
        }
        return bool;
    }

    private Boolean isValidUid(String paramString) {
        Boolean localBoolean = Boolean.valueOf(true);
        try {
            // Only letters, digits, "_", "@" and "." are allowed; the empty string matches.
            localBoolean = Boolean.valueOf(paramString.matches("[a-zA-Z0-9_@.]*"));
            return localBoolean;
        } catch (Exception localException) {
            localException.printStackTrace();
            localBoolean = Boolean.valueOf(false);
        }
        return localBoolean;
    }

    /**
     * Returns the part of a uid after the "_ISME9754_" marker that buildUid inserts; empty or null
     * input becomes "".
     */
    private String stripShortUidPrefix(String paramString) {
        try {
            if ((paramString == null) || (paramString.trim().length() == 0)) {
                paramString = "";
                return paramString;
            }
            int i = paramString.indexOf("_ISME9754_");
            // The marker must appear after position 0; a uid that starts with the marker, or has
            // none, is returned unchanged.
            if (i > 0) {
                paramString = paramString.substring(i + "_ISME9754_".length());
            }
            return paramString;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return paramString;
    }

    private String limitLength(String paramString) {
        try {
            if ((paramString == null) || (paramString.trim().length() == 0)) {
                paramString = "";
                return paramString;
            }
            // Names longer than 32 characters are cut to 32.
            if (paramString.length() > 32) {
                paramString = paramString.substring(0, 32);
            }
        } catch (Exception localException) {
            localException.printStackTrace();
            paramString = "";
        }
        return paramString;
    }

    /**
     * Levels are clamped to 0..5; an out-of-range value still returns the clamped level but marks
     * params invalid and reports 403.
     */
    private int clampLevel(int paramInt) {
        boolean bool = false;
        if (paramInt < 0) {
            paramInt = 0;
            bool = true;
        }
        if (paramInt > 5) {
            paramInt = 5;
            bool = true;
        }
        try {
            if (bool) {
                this.paramsValid = false;
                if (this.errorListener != null) {
                    this.errorListener.onError(403);
                }
            }
        } catch (Exception localException) {
            localException.printStackTrace();
            return 0;
        }
        return paramInt;
    }

    /**
     * Missing or blank input defaults to 1, and unparsable text also leaves 1, so a parse failure
     * counts as a valid result flag.
     */
    private int parseIntSafe(String paramString) {
        int i = 1;
        try {
            if ((paramString == null) || (paramString.trim().length() == 0)) {
                return i;
            }
            i = Integer.parseInt(paramString);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return i;
    }

    public int init(String paramSiteId, String paramAppKey, int paramPlatform, int paramServerType) {
        int result;
        try {
            this.siteIdValid = true;
            this.appKeyValid = true;
            checkSiteId(paramSiteId);
            checkAppKey(paramAppKey);
            this.siteId = paramSiteId;
            this.appKey = paramAppKey;
            this.platform = paramPlatform;
            this.serverType = paramServerType;
            // Run before sdkVersion is assigned below, so on first init the built URL carries a
            // null version; the return value is not kept here.
            buildFlashServerRequestUrl(paramSiteId);
            this.deviceId = ChatUtil.getDeviceId(this.context, null, this.platform);
            this.cid = ChatUtil.getClientId(this.context, null);
            this.deviceModel = getDeviceInfo();
            this.sdkVersion = "2.5.1";
            this.networkType = getNetworkType();
            // Site id errors take precedence over app key errors; 203 means an exception during
            // setup.
            result = !this.siteIdValid ? 201 : !this.appKeyValid ? 202 : 0;
        } catch (Exception localException) {
            localException.printStackTrace();
            result = 203;
        }
        return result;
    }

    public int setUser(String paramUserId, String paramUserName, int paramLevel, ErrorListener paramListener) {
        int result;
        try {
            this.uidValid = true;
            this.nameValid = true;
            this.paramsValid = true;
            this.errorListener = paramListener;
            // Uid and name are only rebuilt for platform 0; on other platforms the previous uid is
            // reused for suid and the database.
            if (this.platform == 0) {
                this.userName = limitLength(paramUserName);
                if (!this.nameValid) {
                    return 402;
                }
                this.uid = buildUid(this.siteId, paramUserId, this.cid);
                if (!this.uidValid) {
                    return 401;
                }
                if ((paramUserId != null) && (paramUserId.trim().length() != 0)) {
                    this.shortUid = paramUserId;
                } else {
                    this.shortUid = "";
                }
            }
            this.suid = stripShortUidPrefix(this.uid);
            // Mode is derived from the raw level before clamping, so -3 gives "0" and 9 gives "1".
            this.mode = normalizeFlag(paramLevel);
            Logger.info("\u53c2\u6570\uff0c_suid=" + this.suid + ",_uid=" + this.uid + ",_shortuid=" + this.shortUid);
            this.userLevel = clampLevel(paramLevel);
            if (!this.paramsValid) {
                result = 403;
            } else {
                // The uid is stored under the preference file named by the "xn_spname" setting
                // before the database for that uid is opened.
                new ConfigPreferences(this.context, getSettings().get("xn_spname")).put("uid", getInstance().uid);
                // Must come before saveBasicInfo, since messageStore is created here for the
                // current uid.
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
                } catch (JSONException localJSONException) {
                    localJSONException.printStackTrace();
                }
                this.messageStore.saveBasicInfo(object.toString());
                result = 0;
            }
        } catch (Exception localException) {
            localException.printStackTrace();
            result = 404;
        }
        return result;
    }

    public ServerInfo fetchServerInfo(String paramSiteId, String paramUrl) {
        ServerInfo result = null;
        try {
            Map<String, String> map;
            if ((paramUrl != null) && (paramUrl.trim().length() != 0)) {
                Logger.debug("\u6253\u5f00\u804a\u7a97\uff0c\u8bf7\u6c42\u670d\u52a1\u5668\u5730\u5740\uff01urlStr2222=" + paramUrl.toString());
                // URLs shorter than 80 characters are treated as incomplete and return null
                // without any request.
                if (paramUrl.toString().length() < 80) {
                    return result;
                }
                map = HttpUtil.requestMap("flashserver", paramUrl, null);
                // The URL and fetch time are remembered per site id only when the response map is
                // non-empty.
                if ((map != null) && (map.toString().length() != 0)) {
                    ConfigPreferences preferences = new ConfigPreferences(this.context, "getflashserver");
                    preferences.put("flashserverurl" + paramSiteId, paramUrl);
                    Long now = System.currentTimeMillis();
                    preferences.put("flashservertime" + paramSiteId, String.valueOf(now));
                }
            } else {
                map = null;
            }
            ServerInfo info = parseServerInfo(map);
            // The site id is added to the response map after parsing, so it is passed to
            // SettingsLoader but not into ServerInfo.
            map.put("siteidOrSellerid", paramSiteId);
            SettingsLoader.saveSiteConfig(this.context, map);
            this.serverInfo = info;
            info.updateFetchTime();
            // Only entries with a recorded fetch time are cached per site id.
            if ((info != null) && (info.fetchTime > 0L)) {
                this.serverInfoCache.put(paramSiteId, info);
            }
            result = info;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return result;
    }

    public String getListMsgKey(String paramString) {
        if (this.platform == 0) {
            return "listMsg";
        }
        if (this.platform == 1) {
            // On platform 1 each id gets its own message table; other platforms share "listMsg".
            if ((paramString == null) || (paramString.trim().length() == 0)) {
                return "listMsg";
            }
            return ChatUtil.toTableName(paramString);
        }
        return "listMsg";
    }

    public String buildRequestChatUrl(String paramString1, String paramString2, String paramString3) {

        String str1 = null;
        try {
            if ((paramString2 != null) && (paramString2.trim().length() != 0)) {

                if ((paramString3 == null) || (paramString3.trim().length() == 0)) {
                    paramString3 = paramString2;
                }
                // The settingid doubles as the uids value when none is given; a blank settingid
                // returns null.
                StringBuilder builder = new StringBuilder("?query=requestchat&sitid=");
                str1 = paramString1 + builder.append(getInstance().siteId).append("&settingid=").append(paramString2).append("&uids=").append(paramString3).append("&uid=").append(getInstance().uid).append("&issingle=").append(this.singleFlag).append("&cid=").append(getInstance().cid).append("&type=").append(getInstance().userLevel).append("&ts=").append(new Date().getTime()).append("&from=").append("AndroidSDK").append("&version=").append("2.5.1").toString();
                return str1;
            }
        } catch (Exception localException) {
            localException.printStackTrace();
            return str1;
        }
        return str1;
    }

    public String getDayStartTime() {
        try {
            long l1 = System.currentTimeMillis();
            // The start time is reset once more than 24 hours (86400000 ms) have passed since the
            // last reset, and updateFlag is then set to "1".
            if ((this.dayStart == 0L) || (l1 - this.dayStart > 86400000L)) {
                this.dayStart = l1;
                this.updateFlag = "1";
            }
            this.timestamp = (this.dayStart + "");
            return this.timestamp;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        // On failure the current time is returned without touching dayStart.
        return System.currentTimeMillis() + "";
    }

    public String buildCreateTableSql(String paramString) {
        return "create table if not exists " + paramString + "(id integer primary key autoincrement,msgid varchar(50),uid varchar(50),settingid varchar(50),sessionid varchar(50),msgjson varchar(200),msgtime varchar(20))";
    }

    public int getNetworkType() {
        int i = 0;
        try {
            // Returns 0 when offline or the type is unknown, 1 for Wi-Fi and 2 for mobile.
            NetworkInfo localNetworkInfo = ((ConnectivityManager) this.context.getSystemService("connectivity")).getActiveNetworkInfo();
            if ((localNetworkInfo != null) && (localNetworkInfo.isConnected())) {
                String str = localNetworkInfo.getTypeName();
                if (str.equalsIgnoreCase("WIFI")) {
                    i = 1;
                } else if (str.equalsIgnoreCase("MOBILE")) {
                    i = 2;
                }
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return i;
    }

    public void initDatabase(String paramString) {
        try {
            String str1 = getListMsgKey(paramString);
            String str2 = buildCreateTableSql(str1);
            String[] arrayOfString1 = {str2, "create table if not exists chatSessionsInfo(id integer primary key autoincrement,settingid varchar(50),chatinfojson varchar(200))", "create table if not exists basicInfo(id integer primary key autoincrement,basicinfojson varchar(200))"};

            String[] arrayOfString2 = new String[3];
            arrayOfString2[0] = "basicInfo";
            arrayOfString2[1] = "chatSessionsInfo";
            arrayOfString2[2] = str1;
            // An existing store means a database is already open, so it is closed before opening
            // one for the current uid.
            if (this.messageStore != null) {
                DatabaseHelper.getInstance().close();
            }
            // For an existing database the tables are created explicitly, since a version-1 helper
            // may not run its create statements again.
            if (DatabaseHelper.hasDatabase(this.context, this.uid)) {
                this.dbHelper = new DatabaseOpenHelper(this.context, this.uid, 1, arrayOfString1, arrayOfString2);
                this.messageStore = new ChatStore(this.dbHelper);
                SQLiteDatabase localSQLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();
                localSQLiteDatabase.execSQL("create table if not exists basicInfo(id integer primary key autoincrement,basicinfojson varchar(200))");
                localSQLiteDatabase.execSQL("create table if not exists chatSessionsInfo(id integer primary key autoincrement,settingid varchar(50),chatinfojson varchar(200))");
                localSQLiteDatabase.execSQL(str2);
                return;
            }
            this.dbHelper = new DatabaseOpenHelper(this.context, this.uid, 1, arrayOfString1, arrayOfString2);
            this.messageStore = new ChatStore(this.dbHelper);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    public String buildFlashServerRequestUrl(String paramString) {
        String str1 = null;
        try {
            // Platform 0 reports "AndroidSDK", platform 1 "AndroidAPP", and any other platform
            // null.
            String str2 = this.platform == 0 ? "AndroidSDK" : null;
            if (this.platform == 1) {
                str2 = "AndroidAPP";
            }
            String str3 = getFlashServerUrl(this.context, this.serverType);
            if (str3 != null) {
                str1 = str3 + "?siteid=" + paramString + "&from=" + str2 + "&version=" + this.sdkVersion + "&appkey=" + this.appKey;
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return str1;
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
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return map;
    }

    public ServerInfo getServerInfo(String paramString) {
        ServerInfo info;
        try {
            // A blank site id falls back to the one given to init.
            if ((paramString == null) || (paramString.trim().length() == 0)) {
                paramString = this.siteId;
            }
            info = this.serverInfoCache.get(paramString);
            long now = System.currentTimeMillis();
            // An entry counts as fresh for 15 minutes (900000 ms) after its fetch time when it
            // also has a t2d status.
            if ((info != null) && (info.t2dStatus != null) && (info.fetchTime > 0L) && (now - info.fetchTime < 900000L)) {
                this.serverInfoCache.put(paramString, info);
            }
        } catch (Exception localException) {
            localException.printStackTrace();
            info = null;
        }
        return info;
    }

    public ChatMessage getSession(String paramString) {
        // Blank keys return null without a lookup.
        return (paramString != null) && (paramString.trim().length() != 0) ? this.sessionCache.get(paramString) : null;
    }

}
