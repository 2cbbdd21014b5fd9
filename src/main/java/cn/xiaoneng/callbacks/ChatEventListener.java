/*
 * Callback receiving a session id, a setting id, a chat info string and an integer event code.
 */
package cn.xiaoneng.callbacks;

/**
 * 聊天事件回调接口
 */
public interface ChatEventListener {
    void onEvent(String sessionId, String settingId, String chatInfo, int event);
}
