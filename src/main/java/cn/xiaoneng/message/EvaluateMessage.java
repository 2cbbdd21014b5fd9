/*
 * A type-6 message whose recording fields go to and from JSON, with missing strings read as null
 * and a missing duration read as 0.
 */
package cn.xiaoneng.message;

import org.json.JSONObject;

/**
 * A voice message (type 6): the recording (remoteUrl / sourceUrl, localPath) and its length in
 * seconds; overLimit marks a length over 60 s.
 */
public class EvaluateMessage extends ChatMessage {
	public String remoteUrl;
	public String sourceUrl;
	public String localPath;
	public int duration;
	public boolean overLimit;
	public String userName;

	public EvaluateMessage() {
		super(6);
	}

	public static EvaluateMessage create(String msgId, String uid, String settingId, String sessionId, String json, long time) throws Exception {
		// Throws on text that is not a JSON object.
		JSONObject o = new JSONObject(json);
		EvaluateMessage m = new EvaluateMessage().fill(msgId, uid, settingId, sessionId, o, time);
		m.remoteUrl = o.optString("remoteurl", null);
		m.sourceUrl = o.optString("sourceurl", null);
		m.localPath = o.optString("localpath", null);
		// The duration is in seconds, and a missing key gives 0.
		m.duration = o.optInt("duration");
		m.userName = o.optString("username", null);
		return m;
	}

	public String toJson() {
		try {
			// Only these five fields and the common ones are written, so overLimit is not part of
			// the stored JSON.
			return baseJson().put("remoteurl", remoteUrl).put("sourceurl", sourceUrl).put("localpath", localPath)
					.put("duration", duration).put("username", userName).toString();
		} catch (Exception e) {
			return null;
		}
	}
}
