/*
 * A request with plain public fields and no logic: a type, its text and flags for how the chat
 * treats it.
 */
package cn.xiaoneng.core;

/**
 * A request sent into the chat (type 20: the visitor's choice or request text, e.g. a robot menu
 * item or "connect to an agent").
 */
public class ChatRequest {
	public int type;
	public String content;
	public String extra;
	/** not shown in the chat list */
	public boolean hidden;
	public boolean saved;
	public boolean transfer;
	public boolean resetSerial;
}
