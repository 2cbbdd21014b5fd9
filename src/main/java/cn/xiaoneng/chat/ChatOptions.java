/*
 * Plain fields the app fills in before a chat window opens; nothing here checks them, and
 * activityClassName is filled in by SessionManager rather than by the app.
 */
package cn.xiaoneng.chat;

/**
 * What the app passes when it opens a chat window.
 */
public class ChatOptions {
	/** agent group to ask for */
	public String groupId;
	/** extra text passed with the chat request */
	public String extraInfo;
	/** class name of the chat window (set by SessionManager) */
	public String activityClassName;
	/** chat mode asked for */
	public SessionConfig config;
	/** links: 0 opens them in the SDK's browser, 1 hands them to CallbackHub's listeners */
	public int openMode = 0;
	/** a word in the agents' texts that the app wants to react to (CallbackHub.chatListener.onTipClick) */
	public String tipKeyword;
	/** the visitor's avatar: a file name under the SDK's file server, or a full URL */
	public String headIcon;
	/**
	 * Kept next to headIcon with no rule shown for choosing between the two.
	 */
	public String headUrl;
}
