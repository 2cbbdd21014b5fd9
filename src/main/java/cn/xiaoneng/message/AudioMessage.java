/*
 * An audio message with no fields beyond the common ones, so it stores only type, subtype and send
 * state.
 */
package cn.xiaoneng.message;

import org.json.JSONObject;

/**
 * An audio message (type 4) of the message store; the chat list has no row for it.
 */
public class AudioMessage extends ChatMessage {

	public AudioMessage() {
		super(4);
	}

	public static AudioMessage create(String msgId, String uid, String settingId, String sessionId, String json, long time) throws Exception {
		// Throws if json is not a JSON object; the missing common fields fall back to fill's
		// defaults.
		return new AudioMessage().fill(msgId, uid, settingId, sessionId, new JSONObject(json), time);
	}

	public String toJson() {
		try {
			// Any JSON error gives null instead of text.
			return baseJson().toString();
		} catch (Exception e) {
			return null;
		}
	}
}
