/*
 * The base of all message types: the row columns plus type, subtype and send state. fill sets the
 * common values and returns the object typed as the subclass, so each subclass's create can chain
 * its own fields. baseJson gives the shared part of every subclass's toJson.
 */
package cn.xiaoneng.message;

import org.json.JSONObject;

/**
 * One chat message. type is the chat list's code: 1 text, 2 image, 4 audio, 5 system, 6 voice,
 * 7 card, 8 video. userId is the sender: agents' ids carry "_ISME9754_T2D_". sendStatus: 0 and 1
 * sending, 2 sent, 3 failed (tap to resend), 6 not shown.
 */
public class ChatMessage {
	public int type;
	public int subType;
	public String msgId;
	public String userId;
	public String settingId;
	public String sessionId;
	public long time;
	public String headIcon;
	public String headUrl;
	public int sendStatus;
	public boolean resend;
	public int retryCount;

	public ChatMessage(int type) {
		this.type = type;
	}

	/**
	 * The type code stored in a message's JSON, 0 when there is none.
	 */
	public static int parseType(String json) {
		try {
			// A missing "type" key and text that does not parse both give 0.
			return new JSONObject(json).optInt("type");
		} catch (Exception e) {
			return 0;
		}
	}

	/** The fields every message stores: its type, subtype and send state. */
	protected JSONObject baseJson() throws Exception {
		// sendStatus is written as it is, so a failed send (3) is still failed after a reload.
		return new JSONObject().put("type", type).put("subtype", subType).put("sendstatus", sendStatus);
	}

	/** Fills the stored row's columns and the common JSON fields in. */
	protected <T extends ChatMessage> T fill(String msgId, String uid, String settingId, String sessionId, JSONObject json, long time) {
		this.msgId = msgId;
		this.userId = uid;
		this.settingId = settingId;
		this.sessionId = sessionId;
		this.time = time;
		this.subType = json.optInt("subtype");
		// A stored message without "sendstatus" counts as 2, meaning sent.
		this.sendStatus = json.optInt("sendstatus", 2);
		// The cast is not checked here: a caller whose T differs from the real class gets a
		// ClassCastException at its own assignment.
		@SuppressWarnings("unchecked")
		T self = (T) this;
		return self;
	}
}
