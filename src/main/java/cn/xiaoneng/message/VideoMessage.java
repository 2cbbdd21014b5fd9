/*
 * A video message whose video and thumbnail fields go to and from JSON, with a missing key read as
 * null.
 */
package cn.xiaoneng.message;

import org.json.JSONObject;

/**
 * A video message (type 8): the video (videoUrl / videoPath) and its thumbnail.
 */
public class VideoMessage extends ChatMessage {
	public String videoUrl;
	public String videoPath;
	public String thumbUrl;
	public String thumbPath;

	public VideoMessage() {
		super(8);
	}

	public static VideoMessage create(String msgId, String uid, String settingId, String sessionId, String json, long time) throws Exception {
		// Throws on text that is not a JSON object.
		JSONObject o = new JSONObject(json);
		VideoMessage m = new VideoMessage().fill(msgId, uid, settingId, sessionId, o, time);
		m.videoUrl = o.optString("videourl", null);
		m.videoPath = o.optString("videopath", null);
		m.thumbUrl = o.optString("thumburl", null);
		m.thumbPath = o.optString("thumbpath", null);
		return m;
	}

	public String toJson() {
		try {
			// A null field is left out of the output, because put with null removes the key.
			return baseJson().put("videourl", videoUrl).put("videopath", videoPath).put("thumburl", thumbUrl)
					.put("thumbpath", thumbPath).toString();
		} catch (Exception e) {
			return null;
		}
	}
}
