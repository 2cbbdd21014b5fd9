/*
 * Holds, in one process-wide instance, the listeners the app sets and the one listener the SDK
 * hands to the chat engine. That engine listener keeps no state of its own. For each event it asks
 * SessionManager for the current session and passes the event to that session's listener,
 * unchanged. With no current session, or a session without a listener, the event is dropped.
 */
package cn.xiaoneng.session;

import cn.xiaoneng.chat.PeerInfo;
import cn.xiaoneng.listener.ErrorListener;
import cn.xiaoneng.message.ChatMessage;
import cn.xiaoneng.result.ResultInfo;

import java.util.List;

/**
 * The listeners the app sets on the chat SDK, and the listener the SDK sets on the chat engine,
 * which passes each event on to the current chat session.
 */
public class CallbackHub {
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static CallbackHub instance = null;

	/** Links and keywords tapped in the chat list. */
	public interface LinkListener {
		/** type 1 web page, 2 phone number, 3 mail address */
		void onLinkClick(int type, String url);

		void onTipClick(String tip, String keyword);
	}

	/** Links tapped in the chat list and the SDK's error codes. */
	public interface LinkErrorListener extends ErrorListener {
		void onLinkClick(int type, String url);
	}

	/**
	 * Set by the app; this class does not call it.
	 */
	public LinkListener chatListener;
	public LinkErrorListener errorListener;
	/**
	 * A separate slot from errorListener, typed with only onError.
	 */
	public ErrorListener errorCallback;

	/**
	 * Built on the first getSdkListener call; later calls return the same object.
	 */
	private ChatListener sdkListener = null;

	/**
	 * The method is synchronized, so two first calls made at once cannot create two hubs.
	 */
	public static synchronized CallbackHub getInstance() {
		if (instance == null) {
			instance = new CallbackHub();
		}
		return instance;
	}

	public ChatListener getSdkListener() {
		if (sdkListener == null) {
			sdkListener = new ChatListener() {
				// Looks the session up on every call, so each event goes to whichever session is
				// current at that moment, not the one that was current when the listener was
				// built.
				private ChatListener current() {
					ChatSession session = SessionManager.getInstance().getCurrentSession();
					return session != null ? session.getListener() : null;
				}

				@Override
				public void onStatusChanged(int status) {
					if (current() != null) current().onStatusChanged(status);
				}

				@Override
				public void onMessage(String sessionKey, int code) {
					if (current() != null) current().onMessage(sessionKey, code);
				}

				@Override
				public void onSessionEvent(String sessionKey, int state, int usertype, int code) {
					if (current() != null) current().onSessionEvent(sessionKey, state, usertype, code);
				}

				@Override
				public void onChatResponse(String sessionKey, int channel, int state, String clientid, int usertype, int flag, int isreceiverobot, int code, int resultinfo) {
					if (current() != null) current().onChatResponse(sessionKey, channel, state, clientid, usertype, flag, isreceiverobot, code, resultinfo);
				}

				@Override
				public void onQueueChanged(String sessionKey, int mode, String visitorId, int queuePosition, List<ChatMessage> messages) {
					if (current() != null) current().onQueueChanged(sessionKey, mode, visitorId, queuePosition, messages);
				}

				@Override
				public void onResult(String sessionKey, ResultInfo resultInfo) {
					if (current() != null) current().onResult(sessionKey, resultInfo);
				}

				@Override
				public void onNotice(String sessionKey, String text) {
					if (current() != null) current().onNotice(sessionKey, text);
				}

				@Override
				public void onVisitor(String sessionKey, String visitorId, PeerInfo info) {
					if (current() != null) current().onVisitor(sessionKey, visitorId, info);
				}

				@Override
				public void onVisitorUpdate(String sessionKey, String visitorId, PeerInfo info, boolean isTransfer) {
					if (current() != null) current().onVisitorUpdate(sessionKey, visitorId, info, isTransfer);
				}

				@Override
				public void onSourceChanged(String sessionKey, String centerId, String content, String linkType, int openNewSession) {
					if (current() != null) current().onSourceChanged(sessionKey, centerId, content, linkType, openNewSession);
				}

				@Override
				public void onListUpdate(String sessionKey, List<ChatMessage> messages, ChatMessage item, int count) {
					// For example, a list update raised while chat A is current goes to A's
					// listener, even if chat B was current when the engine got this listener.
					if (current() != null) current().onListUpdate(sessionKey, messages, item, count);
				}

				@Override
				public void onProgress(int progress) {
					if (current() != null) current().onProgress(progress);
				}

				@Override
				public void onWarning(String sessionKey, String text) {
					if (current() != null) current().onWarning(sessionKey, text);
				}

				@Override
				public void onVisitorWarning(String sessionKey, String visitorId, PeerInfo info) {
					if (current() != null) current().onVisitorWarning(sessionKey, visitorId, info);
				}

				@Override
				public void onError(String visitorId, String error) {
					// Passed on in the engine's two-argument form, with the visitor id first and
					// the error text second.
					if (current() != null) current().onError(visitorId, error);
				}
			};
		}
		return sdkListener;
	}
}
