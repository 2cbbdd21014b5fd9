/*
 * An image message whose picture and thumbnail fields go to and from JSON. pictureType is never
 * null after create, because a missing key reads as "".
 */
package cn.xiaoneng.message;

import org.json.JSONObject;

/**
 * An image message (type 2): the picture (sourceUrl / localPath) and its thumbnail; pictureType
 * "gif" and emoticons (emotionFlag 1) with a gif source are shown as animated.
 */
public class ImageMessage extends ChatMessage {
	public String sourceUrl;
	public String localPath;
	public String thumbUrl;
	public String thumbPath;
	public String pictureType = "";
	public int emotionFlag;
	public String userName;

	public ImageMessage() {
		super(2);
	}

	public static ImageMessage create(String msgId, String uid, String settingId, String sessionId, String json, long time) throws Exception {
		// Throws on text that is not a JSON object.
		JSONObject o = new JSONObject(json);
		ImageMessage m = new ImageMessage().fill(msgId, uid, settingId, sessionId, o, time);
		m.sourceUrl = o.optString("sourceurl", null);
		m.localPath = o.optString("localpath", null);
		m.thumbUrl = o.optString("thumburl", null);
		m.thumbPath = o.optString("thumbpath", null);
		// Without a fallback argument, a missing key gives "", which matches the field's initial
		// value.
		m.pictureType = o.optString("picturetype");
		// The flag is stored under "emotion", and a missing key gives 0.
		m.emotionFlag = o.optInt("emotion");
		m.userName = o.optString("username", null);
		return m;
	}

	public String toJson() {
		try {
			// A null URL or path is left out of the output, because put with null removes the key.
			return baseJson().put("sourceurl", sourceUrl).put("localpath", localPath).put("thumburl", thumbUrl)
					.put("thumbpath", thumbPath).put("picturetype", pictureType).put("emotion", emotionFlag)
					.put("username", userName).toString();
		} catch (Exception e) {
			return null;
		}
	}
}
