/*
 * Stand-in for the Xiaoneng chat engine (cn.xiaoneng.chat.ChatManager), the vendor's closed code that talks to its chat
 * servers (MQTT), which can't be had. This one keeps the chat sessions and their messages on the device: a session's
 * messages are read from and written to the current chat user's database (ChatSettings.messageStore, a ChatStore) and
 * reported to the listener the SDK sets (onListUpdate). Opening a session asks the flash server for the site's servers
 * and sends the chat request over HTTP as the SDK does (the stand-in backend answers); no agent ever replies.
 */
package cn.xiaoneng.chat;

import android.content.Context;

import cn.xiaoneng.config.ChatSettings;
import cn.xiaoneng.config.ServerInfo;
import cn.xiaoneng.core.ChatRequest;
import cn.xiaoneng.message.ChatMessage;
import cn.xiaoneng.message.TextMessage;
import cn.xiaoneng.net.ThreadPoolManager;
import cn.xiaoneng.util.HttpUtil;
import cn.xiaoneng.util.Logger;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatManager {
	private static ChatManager instance = null;

	/** One open chat: its key and its messages, oldest first. */
	private static class Room {
		String key;
		String settingId;
		List<ChatMessage> messages;
	}

	private Context context = null;
	private boolean inited = false;
	private ErrorListener listener = null;
	private int chatMode = 0;
	private int sequence = 0;
	private final Map<String, Room> rooms = new HashMap<String, Room>();
	private Room current = null;

	public static synchronized ChatManager getInstance() {
		if (instance == null) {
			instance = new ChatManager();
		}
		return instance;
	}

	/** 2.5.1 */
	public int getVersion() {
		return 251;
	}

	/**
	 * Starts the engine afresh for a site: sets up ChatSettings (ChatSettings.init). Returns its code,
	 * 0 when the site id and app key are given.
	 */
	public int initSdk(Context context, String siteId, String appKey, int serverType, int debug, int source) {
		this.context = context.getApplicationContext();
		rooms.clear();
		current = null;
		ChatSettings settings = ChatSettings.getInstance();
		settings.context = this.context;
		settings.debugMode = debug == 1;
		int code = settings.init(siteId, appKey, 0, serverType);
		inited = code == 0;
		return code;
	}

	public void setListener(ErrorListener listener) {
		this.listener = listener;
	}

	public void setChatMode(int mode) {
		chatMode = mode;
	}

	/**
	 * Opens (or returns to) the chat of a setting id: its stored messages are loaded once. Returns the session key,
	 * "initsdkfailed" before initSdk or without a chat user, "settingiderror" for a blank setting id.
	 */
	public String openSession(String settingId, String visitorId, String groupId, String extraInfo, ChatOptions options) {
		ChatSettings settings = ChatSettings.getInstance();
		if (!inited || settings.messageStore == null) {
			return "initsdkfailed";
		}
		if (settingId == null || settingId.trim().length() == 0) {
			return "settingiderror";
		}
		Room room = rooms.get(settingId);
		if (room == null) {
			room = new Room();
			room.settingId = settingId;
			room.key = settingId + "_" + System.currentTimeMillis();
			List<ChatMessage> stored = settings.messageStore.loadMessages(settingId);
			room.messages = stored != null ? stored : new ArrayList<ChatMessage>();
			rooms.put(settingId, room);
			try {
				settings.messageStore.saveSession(settingId, new JSONObject().put("sessionkey", room.key)
						.put("uid", settings.uid).put("groupid", groupId).put("extra", extraInfo).toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			requestChat(settingId);
		}
		current = room;
		return room.key;
	}

	/** Asks the flash server for the site's servers (once) and sends the chat request, off the main thread. */
	private void requestChat(final String settingId) {
		ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
			public void run() {
				ChatSettings settings = ChatSettings.getInstance();
				ServerInfo info = settings.getServerInfo(settings.siteId);
				if (info == null) {
					info = settings.fetchServerInfo(settings.siteId, settings.buildFlashServerRequestUrl(settings.siteId));
				}
				if (info != null && info.tchatGoUrl != null && info.tchatGoUrl.length() != 0) {
					// The answer is only logged and is never used to connect, unlike the vendor
					// engine.
					Map<String, String> answer = HttpUtil.requestMap("requestchat",
							settings.buildRequestChatUrl(info.tchatGoUrl, settingId, null), null);
					Logger.debug("requestchat", String.valueOf(answer));
				}
			}
		});
	}

	/** The chat window of a setting id is showing: reports that chat's messages to it. */
	public void attachWindow(String settingId) {
		Room room = rooms.get(settingId);
		if (room != null) {
			report(room, null);
		}
	}

	/** The visitor sends a text in the chat of a setting id: it is stored and listed as sent. */
	public void sendTextMessage(String settingId, String content) {
		Room room = rooms.get(settingId);
		if (room == null || content == null || content.trim().length() == 0) {
			return;
		}
		ChatSettings settings = ChatSettings.getInstance();
		TextMessage msg = new TextMessage();
		msg.time = System.currentTimeMillis();
		msg.msgId = msg.time + "_" + (++sequence);
		msg.userId = settings.uid;
		msg.userName = settings.userName;
		msg.settingId = settingId;
		msg.sessionId = room.key;
		msg.content = content;
		msg.sendStatus = 2;
		room.messages.add(msg);
		// The text is only stored and reported to the listener, while the vendor engine also sends
		// it to its chat servers.
		settings.messageStore.saveMessage(msg, settingId);
		report(room, msg);
	}

	/** A request from the chat list (robot menu item, "connect to an agent"): its text is sent unless hidden. */
	public void sendRequest(ChatRequest request) {
		if (current != null && request != null && !request.hidden) {
			sendTextMessage(current.settingId, request.content);
		}
	}

	/** Sends a failed message again: it is delivered at once and stored as sent. */
	public void resendMessage(ChatMessage msg) {
		Room room = rooms.get(msg.settingId);
		msg.sendStatus = 2;
		ChatSettings.getInstance().messageStore.saveMessage(msg, msg.settingId);
		if (room != null) {
			report(room, msg);
		}
	}

	/** Counts of robot answers (10, 11, 23): logged only. */
	public void reportEvent(int event) {
		Logger.debug("reportEvent " + event);
	}

	public void destroyAllSessions() {
		rooms.clear();
		current = null;
	}

	public int dispatchResult(String sessionKey, String receiverId, int messageType) {
		return 0;
	}

	private void report(Room room, ChatMessage item) {
		if (listener != null) {
			listener.onListUpdate(room.key, room.messages, item, room.messages.size());
		}
	}
}
