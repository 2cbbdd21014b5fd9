package cn.xiaoneng.callbacks;

/**
 * Groups several callbacks in one type. onMessageReceived has the same parameters as
 * MessageListener.onMessage, onEventReceived matches ChatEventListener.onEvent, and onStatus takes
 * one int code like CodeListener.onCode.
 */
public interface ChatListener {
    /**
     * @param isSuccess
     * @param errorMessage
     * @param settingId
     * @param sessionId
     * @param errCode
     * @param isLocalMessage
     */
    void onMessageReceived(boolean isSuccess, String errorMessage, String settingId, String sessionId, long errCode, boolean isLocalMessage);

    /**
     * @param errCode
     */
    void onStatus(int errCode);

    /**
     * @param type
     * @param errCode
     * @param chatToken
     * @param affiliation
     * @param nickname
     * @param busid
     * @param para
     * @param statuuid
     */
    void onPacket(int type, int errCode, String chatToken,String affiliation, String nickname, String busid, String para, String statuuid);

    /**
     *
     * @param action
     * @param tips
     */
    void onNotice(int action, String tips);

    /**
     * @param sessionId
     * @param settingId
     * @param chatInfo
     * @param event
     */
    void onEventReceived(String sessionId, String settingId, String chatInfo, int event);

    /**
     * @param status
     * @param from
     */
    void onUpdate(String status, String from);

}
