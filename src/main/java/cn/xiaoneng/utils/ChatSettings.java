/*
 * Plain holder whose only field is the public settingId string.
 */
package cn.xiaoneng.utils;

/**
 * Settings for the chat windows of one setting id (SessionManager.chatSettings); a session of that
 * setting id takes them over.
 */
public class ChatSettings {
	public String settingId;
}
