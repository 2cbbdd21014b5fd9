/*
 * Holds the state of one chat session and relays chat events to the chat screen. The manager keeps
 * one of these per setting id. The manager creates the session through getSession and then calls
 * update on each launch. update fills only fields that are still null, range-checks the incoming
 * SessionConfig, and sets isFirstSession by comparing the config ids of the old and new options.
 * Most listener callbacks look up the activity through SessionManager.getActivityFor on every call
 * and forward the event, so events for a session that is not current are dropped; a few callbacks
 * do nothing.
 */
package cn.xiaoneng.session;

import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.chat.ChatOptions;
import cn.xiaoneng.chat.PeerInfo;
import cn.xiaoneng.chat.SessionConfig;
import cn.xiaoneng.message.ChatMessage;
import cn.xiaoneng.result.ResultInfo;
import cn.xiaoneng.utils.ChatSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatSession implements ChatListener {
	public SessionManager manager = null;
	public ChatActivity activity = null;
	public String sessionKey=null;
	public String siteId=null;
	public String groupId=null;
	public String settingId=null;
	public String visitorId=null;
	public String nickname=null;

	public String deviceId=null;
	public boolean hasNotified = false;
	public boolean isPaused = false;

	public String pageTitle=null;
	public String referrer=null;
	public String lastMessage=null;
	public String extraInfo=null;
	public String tag=null;
	public String remark=null;
	public int priority = 0;
	public int maxRetries = 5;
	public int timeoutSeconds = 30;
	public int startStep = 0;
	public int endStep = 0;
	public int mode = 1;

	public int typingCount=0;
	public int receiveCount=0;
	public int sendCount=0;
	public int historyCount=0;
	public int errorCount=0;
	public int unreadCount=0;
	public int retryCount=0;
	public int messageCount=0;
	public int pageIndex=0;
	public int selectedIndex=-1;
	public int inputCount=0;
	public int uploadCount=0;
	public int downloadCount=0;

	public int queueCount=0;
	public int queuePosition = -1;
	// 0 = leave-message link offered in queue/offline notices, 1 = plain notice
	public int leaveMode = 0;
	// set when the chat list opens another screen (picture, link, leave message)
	public boolean isJumping = false;

	public boolean isClosed = false;
	public boolean isQueued = false;
	public boolean isOnline = false;
	public boolean isRobot = false;
	public boolean isTransferring = false;
	public boolean isEvaluated = false;
	public boolean isUploading = false;
	public boolean isRecording = false;

	//内存回收回调计数
	public boolean isTrimmed = false;
	/**
	 * Incremented by the manager's onTrimMemory each time it runs while this is the current
	 * session; when isTrimmed is true, sessions are destroyed only once the count passes 1.
	 */
	public int trimCount = 0;

	//message data
	public List<ChatMessage> messages = null;
	/**
	 * Starts as an empty list while messages starts as null, so readers of messages must handle
	 * null.
	 */
	public List<ChatMessage> functionItems = new ArrayList<ChatMessage>();

	/**
	 * Stores the arguments as given, nulls included; getSession passes only the manager and the
	 * setting id (as siteId), leaving the other fields for update to fill.
	 */
	public ChatSession(SessionManager manager, String sessionKey, String siteId, String visitorId, String groupId, String settingId, ChatOptions options) {

		this.manager = manager;

		this.sessionKey = sessionKey;
		this.siteId = siteId;
		this.visitorId = visitorId;
		this.groupId = groupId;
		this.settingId = settingId;

		this.options = options;

	}

	/**
	 * Set by update from the range-checked options.config; left unchanged when update receives
	 * null options.
	 */
	public SessionConfig config = null;
	public boolean isFirstSession = true;
	/**
	 * Write-once merge: each identity field is taken from the arguments only while it is still
	 * null, so a later launch cannot replace a session key or id already set; a second launch with
	 * a new session key keeps the first key. The options object, in contrast, is replaced on every
	 * call, even with null.
	 */
	public void update(SessionManager manager, String sessionKey, String siteId, String visitorId, String groupId, String settingId, ChatOptions options) {

		if (manager != null && this.manager == null) this.manager = manager;
		if (sessionKey != null && this.sessionKey == null) this.sessionKey = sessionKey;
		if (siteId != null && this.siteId == null) this.siteId = siteId;
		if (visitorId != null && this.visitorId == null) this.visitorId = visitorId;
		if (groupId != null && this.groupId == null) this.groupId = groupId;
		if (settingId != null && this.settingId == null) this.settingId = settingId;

		// Reset on every call; it becomes false only when the previous and new options both carry
		// a config with equal non-null ids.
		isFirstSession = true;
		// With null options, config keeps its old value but this.options becomes null, so the next
		// call has nothing to compare against and reports a first session.
		if (options != null) {
			// The incoming config is range-checked before it is compared or stored, so config and
			// options.config always hold the corrected values.
			options.config = checkConfig(options.config);
			ChatSession.this.config = options.config;
			if (this.options != null && this.options.config != null) {
				if (options.config != null) {
					if (this.options.config.id != null && options.config.id != null) {
						if (this.options.config.id.equals(options.config.id)) isFirstSession = false;
					}
				}
			}
		}
		// Replaced only after the comparison, because the check above needs the previous
		// options' config id.
		this.options = options;
	}

	//超出范围的配置值重置为0
	private SessionConfig checkConfig(SessionConfig config) {
		// A null config passes through, so update then stores null in both config and
		// options.config.
		if (config == null) {
			return null;
		}
		// The object is changed in place and returned; for example type 5 becomes 0, level 2 stays
		// 2, and flag 3 becomes 0.
		if (config.type < 0 || config.type > 3) {
			config.type = 0;
		}
		if (config.level < 0 || config.level > 2) {
			config.level = 0;
		}
		if (config.flag != 0 && config.flag != 1) {
			config.flag = 0;
		}
		return config;
	}

	public ChatSettings chatSettings = null;
	public ChatOptions options = null;
	/**
	 * The session is its own listener, so any event source given this value calls straight into
	 * the forwarding methods below.
	 */
	public ChatListener getListener() {
		return this;
	}

	@Override
	public void onStatusChanged(int status) {
		// The activity is fetched again on every event instead of being cached: getActivityFor
		// returns null unless this session is the manager's current one, so the event is dropped
		// and this field is set to null.
		activity = SessionManager.getInstance().getActivityFor(this);
		if (activity != null) {
			activity.onStatusChanged(status);
		}
	}

	@Override
	public void onMessage(String sessionKey, int code) {
		activity = SessionManager.getInstance().getActivityFor(this);
		if (activity != null) {
			activity.onMessage(sessionKey, code);
		}
	}

	@Override
	public void onSessionEvent(String sessionKey, int state, int usertype, int code) {
		activity = SessionManager.getInstance().getActivityFor(this);
		if (activity != null) {
			activity.onSessionEvent(sessionKey, state, usertype, code);
		}
	}

	@Override
	public void onChatResponse(String sessionKey, int channel, int state, String clientid, int usertype, int flag, int isreceiverobot, int code, int resultinfo) {
		//did nothing
	}

	@Override
	public void onQueueChanged(String sessionKey, int mode, String visitorId, int queuePosition, List<ChatMessage> messages) {
		//did nothing
	}

	@Override
	public void onResult(String sessionKey, ResultInfo resultInfo) {
		activity = SessionManager.getInstance().getActivityFor(this);
		if (activity != null) {
			activity.onResult(sessionKey, resultInfo);
		}
	}

	@Override
	public void onNotice(String sessionKey, String text) {
		activity = SessionManager.getInstance().getActivityFor(this);
		if (activity != null) {
			activity.onNotice(sessionKey, text);
		}
	}

	@Override
	public void onVisitor(String sessionKey, String visitorId, PeerInfo info) {
		activity = SessionManager.getInstance().getActivityFor(this);
		if (activity != null) {
			activity.onVisitor(sessionKey, visitorId, info);
		}
	}

	@Override
	public void onVisitorUpdate(String sessionKey, String visitorId, PeerInfo info, boolean isTransfer) {
		activity = SessionManager.getInstance().getActivityFor(this);
		if (activity != null) {
			activity.onVisitorUpdate(sessionKey, visitorId, info, isTransfer);
		}
	}

	@Override
	public void onSourceChanged(String sessionKey, String centerId, String content, String linkType, int openNewSession) {
		//did nothing
	}

	@Override
	public void onListUpdate(String sessionKey, List<ChatMessage> messages, ChatMessage item, int count) {
		activity = SessionManager.getInstance().getActivityFor(this);
		if (activity != null) {
			activity.onListUpdate(sessionKey, messages, item, count);
		}
	}

	@Override
	public void onProgress(int progress) {
		activity = SessionManager.getInstance().getActivityFor(this);
		if (activity != null) {
			activity.onProgress(progress);
		}
	}

	@Override
	public void onWarning(String sessionKey, String text) {
		activity = SessionManager.getInstance().getActivityFor(this);
		if (activity != null) {
			activity.onWarning(sessionKey, text);
		}
	}

	@Override
	public void onVisitorWarning(String sessionKey, String visitorId, PeerInfo info) {
		activity = SessionManager.getInstance().getActivityFor(this);
		if (activity != null) {
			activity.onVisitorWarning(sessionKey, visitorId, info);
		}
	}

	@Override
	public void onError(String visitorId, String error) {
		activity = SessionManager.getInstance().getActivityFor(this);
		if (activity != null) {
			// Only the error text reaches the activity; the visitorId argument is not passed on.
			activity.onError(error);
		}
	}

    //状态
    public int status = 1;
    public String lastError=null;

    public int lastPosition = -1;
    public int lastIndex = -1;

    public boolean isActive = false;


    public int avatar=0;
    public String avatarUrl=null;

    public Map<String, PeerInfo> peers = new HashMap<String, PeerInfo>();
}
