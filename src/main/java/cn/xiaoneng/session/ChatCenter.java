/*
 * Holds one lazily created ChatCenter per process; getInstance is synchronized so concurrent first
 * calls share it, and customMsgListener stays null until the app assigns it.
 */
package cn.xiaoneng.session;

import cn.xiaoneng.callbacks.ChoiceListener;

/**
 * Where the app registers the listener that fills the views of its custom messages
 * (onChoice(view, subtype % 100, the message's lines)).
 */
public class ChatCenter {
	private static ChatCenter instance = null;

	public ChoiceListener customMsgListener;

	public static synchronized ChatCenter getInstance() {
		if (instance == null) {
			instance = new ChatCenter();
		}
		return instance;
	}
}
