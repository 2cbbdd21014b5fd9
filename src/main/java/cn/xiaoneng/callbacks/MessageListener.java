/*
 * Callback receiving a success flag, error text, setting and session ids, a long code and a local
 * flag.
 */
package cn.xiaoneng.callbacks;

/**
 * 消息回调接口
 */
public interface MessageListener {
    void onMessage(boolean isSuccess, String errorMessage, String settingId, String sessionId, long errCode, boolean isLocalMessage);
}
