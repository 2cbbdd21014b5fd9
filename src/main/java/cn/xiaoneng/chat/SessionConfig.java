/*
 * Four public fields that hold a requested chat mode; nothing here checks the ranges.
 */
package cn.xiaoneng.chat;

/**
 * The chat mode asked for: type 0..3, level 0..2, flag 0/1 (ChatSession resets other values to 0).
 */
public class SessionConfig {
	public String id;
	public int type;
	public int level;
	public int flag;
}
