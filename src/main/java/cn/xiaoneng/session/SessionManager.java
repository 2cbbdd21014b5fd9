/*
 * Process-wide singleton that starts the chat SDK and opens chat windows. It keeps one ChatSession
 * per setting id and marks the most recently launched session as current. startSession initializes
 * AppConfig, registers memory callbacks, initializes ChatManager and installs the CallbackHub
 * listener. Opening a chat runs initializeWithOptions, then startSessionWithTarget, then
 * startSessionInternal, then launchSession. launchSession asks ChatManager for a session key,
 * merges it into the cached session, makes that session current and starts the activity unless the
 * launch is background or silent. The launch path returns 0 on success, 602 on a setting id error
 * and 604 on other failures. getActivityFor hands the registered ChatActivity only to the current
 * session.
 */
package cn.xiaoneng.session;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.activity.ShowAlbumActivity;
import cn.xiaoneng.activity.ShowCameraActivity;
import cn.xiaoneng.activity.ValuationActivity;
import cn.xiaoneng.callbacks.ActionListener;
import cn.xiaoneng.callbacks.ChoiceListener;
import cn.xiaoneng.callbacks.CompletionCallback;
import cn.xiaoneng.callbacks.LegacyResultListener;
import cn.xiaoneng.callbacks.Marker;
import cn.xiaoneng.callbacks.OptionItem;
import cn.xiaoneng.callbacks.OptionType;
import cn.xiaoneng.callbacks.Placeholder;
import cn.xiaoneng.callbacks.SdkService;
import cn.xiaoneng.callbacks.TextListener;
import cn.xiaoneng.callbacks.ViewClickCallback;
import cn.xiaoneng.callbacks.ViewClickListener;
import cn.xiaoneng.chat.ChatManager;
import cn.xiaoneng.chat.ChatOptions;
import cn.xiaoneng.config.AppConfig;
import cn.xiaoneng.settings.GlobalSettings;
import cn.xiaoneng.utils.ChatSettings;
import cn.xiaoneng.util.Logger;
import cn.xiaoneng.video.RecordVideoActivity;
import cn.xiaoneng.xpush.XPushClient;

import com.xiaoneng.xnchatui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Session管理类
 *
 */
public class SessionManager implements LegacyResultListener, SdkService, Marker, Placeholder {
    /**
     * Created on the first getInstance call and then held in this static field.
     */
    private static SessionManager instance = null;
    public Context appContext;

    //当前的Session

    private ChatSession currentSession = null;
    //Session详情

    public Map<String, ChatSession> sessions = new HashMap<String, ChatSession>();
    /**
     * Global settings; launchSession shares this object with a session only when the session's
     * siteId equals its settingId.
     */
    public ChatSettings chatSettings = null; //配置

    /**
     * Passed by initialize as the debug argument of startSession; nothing here changes it.
     */
    private static int defaultId = 0;
    public int debugLevel = 0;
    public String currentSiteId = null; //sdk初始化帐号

    private ChatActivity chatActivity = null; //客服页面

    private String currentSettingId = null;

    private SessionManager() {
    }

    public KeyguardManager keyguardManager = null;

    private int permissionState = 0;

    /**
     * 单例模式的SessionManager获取
     */
    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    //清空会话缓存
    @Override
    public int getVersion() {
        // Clearing the cache drops every ChatSession while currentSession keeps its reference; the
        // next getSession for the same id builds a fresh session with no session key.
        sessions.clear();

        return ChatManager.getInstance().getVersion();
    }

    /**
     * 请求单个或多个危险权限
     * @param: act Activity 当前的act ,展示申请结果
     * @param: requestCode Activity 请求码，回调结果时使用
     * @param: permissions String 危险权限
     */
    public int requestPermissions(Activity act, int requestCode, String... permissions) {
        // Returns 0 when an argument is null or anything throws. It returns 2 when nothing needs
        // asking, because every entry is granted, null or blank; for example {"", null} gives 2.
        // It returns 1 after a system request is issued for the missing permissions.
        try {
            Logger.info("调用6.0权限method");
            if (act == null || permissions == null) {
                Logger.warn("调用6.0权限method失败,参数为空");
                return 0;
            } else {
                List<String> mPermissionList = new ArrayList<String>();
                for (String permission : permissions) {
                    if (permission != null && permission.trim().length() != 0) {
                        if (ContextCompat.checkSelfPermission(act, permission) != PackageManager.PERMISSION_GRANTED) {
                            mPermissionList.add(permission);
                        }
                    }
                }

                if (mPermissionList.size() == 0) {
                    return 2;
                } else {
                    // A return of 1 means only that the request was made; the grant result is
                    // delivered later to act's permission-result callback with this requestCode.
                    ActivityCompat.requestPermissions(act, mPermissionList.toArray(new String[0]), requestCode);
                    return 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

    }

    /**
     * Time of the last foreground launch in launchSession; onTrimMemory ignores trims within 2000
     * ms of it. Because it starts at 0, that time check always passes before any window has
     * opened.
     */
    private long lastStartTime = 0;

    /**
     * 注册内存回调
     * @param context Context 系统彻底销毁等回调
     */
    public int registerMemoryCallbacks(Context context) {
        // A null context registers nothing; each non-null call adds another registration on the
        // application context, and startSession calls this on every start.
        if (context != null) {
            try {
                context.getApplicationContext().registerComponentCallbacks(new ComponentCallbacks2() {
                    @Override
                    public void onConfigurationChanged(Configuration newConfig) {
                    }

                    @Override
                    public void onLowMemory() {
                        Logger.debug("销毁所有会话 onLowMemory");
                        // Low memory destroys all sessions unconditionally, without the trim
                        // counting used below.
                        ChatManager.getInstance().destroyAllSessions();
                    }

                    @Override
                    public void onTrimMemory(int level) {
                        // The trim level is not read, and nothing happens without a current
                        // session. Otherwise trimCount is raised first. With isTrimmed false,
                        // every trim qualifies. With isTrimmed true, the first trim (count 1) is
                        // skipped and the second (count 2) qualifies. A qualifying trim destroys
                        // all sessions only when the last launch was more than 2000 ms ago.
                        if (getCurrentSession()!=null) {
                            Logger.debug("销毁所有会话 onTrimMemory" + getCurrentSession().isTrimmed + "," + "trimCount=" + getCurrentSession().trimCount);
                            getCurrentSession().trimCount++;
                            if (getCurrentSession().isTrimmed == false || getCurrentSession().trimCount > 1) {
                                if ((System.currentTimeMillis() - lastStartTime) > 2000) {//打开窗口之后2秒才有效
                                    ChatManager.getInstance().destroyAllSessions();
                                }
                            }
                        }
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public int pendingCount = 0;
    public int retryCount = 0;
    public int activeCount = 0;

    /**
     * 初始化SDK
     * @param context Context
     * @param settingid String
     * @param visitorid String
     */
    @Override
    public int initialize(Context context, String settingid, String visitorid) {
        // appContext is set only on this path; calling startSession directly leaves it unchanged.
        this.appContext = context;

        return startSession(context, settingid, visitorid, defaultId, 1);
    }

    /**
     * 初始化SDK
     * @param context Context
     * @param settingid String
     * @param visitorid String
     * @param debug int
     * @param source int
     */
    public int startSession(Context context, String settingid, String visitorid, int debug, int source) {
        // startSession has no try block, so a null context or a failing call below throws straight
        // to the caller.
        AppConfig.init(context);

        registerMemoryCallbacks(context);

        int id = ChatManager.getInstance().initSdk(context, settingid, visitorid, 0, debug, source);

        ChatManager.getInstance().setListener(CallbackHub.getInstance().getSdkListener());
        XPushClient.setNotificationText(context, context.getResources().getString(R.string.xn_xpush_notify01));

        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // debugLevel goes back to 0 whatever debug was passed, so later launches send model 0 and
        // skip the background chat-mode switch until something sets debugLevel to 1.
        this.debugLevel = 0;
        currentSiteId = settingid;
        return id;
    }


    public TextListener itemProvider;
    public ViewClickListener menuCallback;
    public int layoutId;
    public ActionListener toolbarCallback;
    public ViewClickCallback panelCallback;
    public CompletionCallback statusCallback;

    public ChoiceListener viewCallback;


    /**
     * 携带参数打开聊窗
     * @param context Context
     * @param settingid String
     * @param visitorid String
     * @param options ChatOptions
     */
    @Override
    public int initializeWithOptions(Context context, String settingid, String visitorid, ChatOptions options) {
        // With null options, both values default to empty strings, and the null activity class
        // later selects ChatActivity.
        String groupId = "";
        String extraInfo = "";

        if (options != null) {
            groupId = options.groupId;
            // The options' extraInfo is passed on as the extrainfo of startSessionWithTarget.
            extraInfo = options.extraInfo;
        }

        return startSessionWithTarget(context, settingid, visitorid, groupId, extraInfo, options, null);
    }

    /**
     * 带group启动会话方法
     * @param context Context
     * @param settingid String
     * @param visitorid String
     * @param groupid String
     * @param extrainfo String
     * @param options ChatOptions
     * @param activityClass 聊窗Activity类，为null时使用ChatActivity
     */
    public int startSessionWithTarget(Context context, String settingid, String visitorid, String groupid, String extrainfo, ChatOptions options, Class<?> activityClass) {

        return startSessionInternal(context, settingid, visitorid, groupid, extrainfo, options, activityClass, false);
    }

    /**
     * A storage permission that is still missing ends the launch with 604, and
     * checkStoragePermission has already issued the request, so the chat must be opened again
     * after the user grants it; any exception also gives 604.
     */
    public int startSessionInternal(Context context, String settingid, String visitorid, String groupid, String extrainfo, ChatOptions options, Class<?> activityClass, boolean isbackground) {
        try {
            //检查存储权限
            if (this.checkStoragePermission(context) != 0) {
                return 604;
            }

            AppConfig.update(context, false, settingid, null, this.debugLevel);

            //获得定制的附加功能选项
            this.getFunctionItems(context);

            Logger.debug("打开聊窗，settingid00000000000");
            return launchSession(context, isbackground, false, null, settingid, visitorid, groupid, extrainfo, options, activityClass);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 604;
    }

    /**
     * 创建会话并打开聊窗
     * @param context Context
     * @param settingId String
     * @param visitorId String
     * @param groupId String
     * @param extraInfo String
     * @param options ChatOptions
     */
    public int launchSession(Context context, boolean isbackground, boolean isSilence, String sessionKey, String settingId, String visitorId, String groupId, String extraInfo, ChatOptions options, Class<?> activityClass) {
        try {
            // Null options are replaced so that the activity class name can always be recorded on
            // them.
            if (options == null) {
                options = new ChatOptions();
            }

            if (activityClass == null) activityClass = ChatActivity.class;
            options.activityClassName = activityClass.getName();

            // A null key gives 604 and notifies both error hooks only for a foreground, non-silent
            // launch. "initsdkfailed" gives 604 and notifies them unless the launch is silent,
            // even in background. "settingiderror" gives 602 without notifying.
            String sessionkey = ChatManager.getInstance().openSession(settingId, visitorId, groupId, extraInfo, options);
            if (sessionkey == null) { //sessionid为null

                if (CallbackHub.getInstance().errorCallback != null) if (isbackground == false && isSilence == false)
                    CallbackHub.getInstance().errorCallback.onError(604);
                if (CallbackHub.getInstance().errorListener != null) if (isbackground == false && isSilence == false)
                    CallbackHub.getInstance().errorListener.onError(604);

                return 604;
            } else if (sessionkey.equals("initsdkfailed")) {
                if (CallbackHub.getInstance().errorCallback != null)
                    if (isSilence == false) CallbackHub.getInstance().errorCallback.onError(604);
                if (CallbackHub.getInstance().errorListener != null)
                    if (isSilence == false) CallbackHub.getInstance().errorListener.onError(604);
                return 604;

            } else if (sessionkey.equals("settingiderror")) {
                return 602;
            }

            // A null or blank settingId makes getSession return null, update then throws, and the
            // catch below turns that into 604 with notification.
            ChatSession session = this.getSession(settingId);

            // update keeps any id already on the session, so only the first launch for a setting
            // id fills them in; the options are always replaced.
            session.update(this, sessionkey, settingId, visitorId, groupId, extraInfo, options);

            // Becoming current is what lets this session's events reach chatActivity through
            // getActivityFor; the session that was current before stops receiving them.
            currentSession = session; //更新当前会话
            if (chatSettings != null) { //全局配置

                if (session.siteId.equals(chatSettings.settingId)) { //同一个配置
                    session.chatSettings = chatSettings;
                }
            }

            // getSession already stored this object under the same key, so this put leaves the map
            // entry and currentSession pointing at the same session.
            this.putSession(settingId, session);

            // Background launches return before the activity start and leave lastStartTime
            // unchanged; chat mode 1 is set only when debugLevel is 1.
            if (isbackground) {
                if (this.debugLevel == 1) {
                    ChatManager.getInstance().setChatMode(1);
                }
                return 0;
            }

            if (isSilence) {
                return 0;
            }

            // Recorded just before the screen starts, which opens the 2000 ms window in which
            // onTrimMemory destroys nothing.
            this.lastStartTime = System.currentTimeMillis();
            Intent intent = new Intent(context, activityClass);
            // NEW_TASK lets a context that is not an Activity, such as the application context,
            // start the screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.putExtra("model", this.debugLevel);
            intent.putExtra("settingid", settingId);

            context.startActivity(intent);

            return 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            if (CallbackHub.getInstance().errorCallback != null) if (isbackground == false && isSilence == false)
                CallbackHub.getInstance().errorCallback.onError(604);
            if (CallbackHub.getInstance().errorListener != null) if (isbackground == false && isSilence == false)
                CallbackHub.getInstance().errorListener.onError(604);
        }

        return 604;
    }

    @Override
    public int onResult(String sessionkey, String receiverId, int messageType) {
        // Like getVersion, this empties the session cache before it delegates.
        sessions.clear();

        return ChatManager.getInstance().dispatchResult(sessionkey, receiverId, messageType);
    }


    /**
     * debug开关
     * @param isOpen, true开启,false关闭
     */
    public int setDebugMode(boolean isOpen) {
        // A nonzero code from Logger is reported to both error hooks and returned; 0 only logs the
        // new state.
        int code = Logger.setDebug(isOpen);
        if (code != 0) {
            if (CallbackHub.getInstance().errorListener != null) {
                CallbackHub.getInstance().errorListener.onError(code);
            }
            if (CallbackHub.getInstance().errorCallback != null) {
                CallbackHub.getInstance().errorCallback.onError(code);
            }
            return code;
        } else {
            if (isOpen) {
                Logger.info("开启debug模式");
            } else {
                Logger.info("关闭debug模式");
            }
        }

        return 0;
    }

    //只有当前会话能取得客服页面
    public ChatActivity getActivityFor(ChatSession session) {
        // The check compares object identity, so a session built after the cache was cleared gets
        // null until launchSession makes it current.
        if (session == currentSession) {
            return chatActivity;
        }
        return null;
    }

    public ChatSession getSession(String settingid) {
        // Get-or-create keyed by the exact settingid string; blank ids are rejected, not cached,
        // and a new session gets the id as its siteId with all other fields null.
        if (settingid == null || settingid.trim().length() == 0) {
            return null;
        }

        ChatSession session = this.sessions.get(settingid);
        if (session == null) {
            session = new ChatSession(this, null, settingid, null, null, null, null);
            this.sessions.put(settingid, session);
        }
        return session;
    }

    public void setChatActivity(ChatActivity activity) {
        chatActivity = activity;
    }

    public void putSession(String settingid, ChatSession session) {
        // Ignores null sessions and null or blank ids without an error, using the same key rule as
        // getSession.
        if (session == null || settingid == null || settingid.trim().length() == 0) {
            return;
        }

        this.sessions.put(settingid, session);
    }

    //申请存储权限，Context须为Activity
    public int checkStoragePermission(Context context) {
        // The result is 604 only when requestPermissions reports a new request (1); already
        // granted (2) and failure (0) both give 0. A context that is not an Activity fails the
        // cast, the exception is caught, and the result is also 0, so the launch goes ahead
        // without a permission check.
        int result = 0;
        try {
            String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
            if (requestPermissions((Activity) context, 0, permissions) == 1) {
                result = 604;
            }
        } catch (Exception e) {
            Logger.debug("打开聊窗时，传入Context非Activity携带的Context，查询权限失败！");
        }
        return result;
    }

    public ChatSession getCurrentSession() {
        return this.currentSession;
    }


    private List<OptionItem> functionItems = null;

    /**
     * 列出扩展选项定义
     * @param context
     * 
     */
    public List<OptionItem> getFunctionItems(Context context) {
        List<OptionItem> items;
        // The list is built once and cached; later calls return it unchanged whatever context they
        // pass. A first call with a null context caches an empty list, since createOption returns
        // null for every type. startSessionInternal calls this only to fill the cache.
        if (functionItems == null) {
            functionItems = new ArrayList<OptionItem>();
        } else {
            return functionItems;
        }

        items = functionItems;
        OptionItem picturemeOption = createOption(context, OptionType.DEFAULT_PICTRUE);
        if (picturemeOption != null) items.add(picturemeOption);
        // With videoEnabled, the order is picture, camera, video, evaluate: camera is added inside
        // the branch and cameraOption is then reused for the video item. Without it, the order is
        // picture, camera, evaluate.
        OptionItem cameraOption = createOption(context, OptionType.DEFAULT_CAMERA);
        if (GlobalSettings.getInstance().videoEnabled) {
            if (cameraOption != null) items.add(cameraOption);
            cameraOption = createOption(context, OptionType.DEFAULT_VIDEO);
        }
        if (cameraOption != null) items.add(cameraOption);
        OptionItem evaluateOption = createOption(context, OptionType.DEFAULT_EVALUATE);
        if (evaluateOption != null) items.add(evaluateOption);

        return items;
    }

    /**
     * 生成预定义选项
     * @param context
     * @param type
     * 
     */
    private OptionItem createOption(Context context, OptionType type) {
        // Returns null for a null context or for a type without a case; each item pairs a label
        // string and the activity to open with a drawable resource id stored in requestCode.
        OptionItem item = null;
        if (context != null) {
            switch (type) {
                case DEFAULT_PICTRUE:
                    item = new OptionItem();
                    item.type = OptionType.DEFAULT_PICTRUE;
                    item.label = context.getResources().getString(R.string.xn_function_picture);
                    item.targetClass = ShowAlbumActivity.class;
                    item.requestCode = R.drawable.chat_photo_style;
                    break;
                case DEFAULT_CAMERA:
                    item = new OptionItem();
                    item.type = OptionType.DEFAULT_CAMERA;
                    item.label = context.getResources().getString(R.string.xn_function_camera);
                    item.targetClass = ShowCameraActivity.class;
                    item.requestCode = R.drawable.chat_camera_style;
                    break;
                case DEFAULT_EVALUATE:
                    item = new OptionItem();
                    item.type = OptionType.DEFAULT_EVALUATE;
                    item.label = context.getResources().getString(R.string.xn_function_evaluate);
                    item.targetClass = ValuationActivity.class;
                    item.requestCode = R.drawable.chat_summary_style;
                    break;
                case DEFAULT_VIDEO:
                    item = new OptionItem();
                    item.type = OptionType.DEFAULT_VIDEO;
                    item.label = context.getResources().getString(R.string.xn_function_video);
                    item.targetClass = RecordVideoActivity.class;
                    item.requestCode = R.drawable.chat_video_style;
                    break;
                default:
                    break;
            }
        }
        return item;
    }

    private SessionManager.ActivityHolder activityHolder = null;
    private SessionManager.SessionHolder sessionHolder = null;
    private SessionManager.CallbackHolder callbackHolder = null;
    private SessionManager.ListenerHolder listenerHolder = null;
    private SessionManager.StateHolder stateHolder = null;
    private SessionManager.TimerHolder timerHolder = null;
	private SessionManager.CacheHolder cacheHolder = null;
	private SessionManager.ConfigHolder configHolder = null;
    

    public class ActivityHolder {}
    public class SessionHolder {}
    public class CallbackHolder {}
    public class ListenerHolder {}
    public class StateHolder {}
    public class TimerHolder {}
    public class CacheHolder {}
	public class ConfigHolder {}
    
}
