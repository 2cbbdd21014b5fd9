/*
 * Lists every chat event the engine can report for a session, as plain strings, ints, message
 * lists and PeerInfo. ChatActivity has handlers of the same names, but its onError takes only the
 * error text.
 */
package cn.xiaoneng.chat;

import cn.xiaoneng.message.ChatMessage;
import cn.xiaoneng.result.ResultInfo;

import java.util.List;

/**
 * What the chat engine (ChatManager) reports about a chat session.
 */
public interface ErrorListener {
	void onStatusChanged(int status);

	void onMessage(String sessionKey, int code);

	void onSessionEvent(String sessionKey, int state, int usertype, int code);

	/**
	 * Carries the reply to a chat request as nine separate values, with no meanings defined here.
	 */
	void onChatResponse(String sessionKey, int channel, int state, String clientid, int usertype, int flag, int isreceiverobot, int code, int resultinfo);

	/**
	 * Reports a queue change together with a position and a list of ChatMessage.
	 */
	void onQueueChanged(String sessionKey, int mode, String visitorId, int queuePosition, List<ChatMessage> messages);

	void onResult(String sessionKey, ResultInfo resultInfo);

	void onNotice(String sessionKey, String text);

	void onVisitor(String sessionKey, String visitorId, PeerInfo info);

	void onVisitorUpdate(String sessionKey, String visitorId, PeerInfo info, boolean isTransfer);

	void onSourceChanged(String sessionKey, String centerId, String content, String linkType, int openNewSession);

	/** The session's whole message list, the message that changed it (or null) and the list's size. */
	void onListUpdate(String sessionKey, List<ChatMessage> messages, ChatMessage item, int count);

	void onProgress(int progress);

	void onWarning(String sessionKey, String text);

	void onVisitorWarning(String sessionKey, String visitorId, PeerInfo info);

	/**
	 * The first argument is named visitorId, and the error comes second as text.
	 */
	void onError(String visitorId, String error);
}
