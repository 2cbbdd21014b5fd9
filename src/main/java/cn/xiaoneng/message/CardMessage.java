/*
 * A card message whose text fields are read from and written to JSON under lower-case keys.
 */
package cn.xiaoneng.message;

import org.json.JSONObject;

/**
 * A card message (type 7): title, description and image of a linked page.
 */
public class CardMessage extends ChatMessage {
	public String title;
	public String description;
	public String linkUrl;
	public String imageUrl;
	public String userName;

	public CardMessage() {
		super(7);
	}

	public static CardMessage create(String msgId, String uid, String settingId, String sessionId, String json, long time) throws Exception {
		// Throws if json does not parse as an object, so a broken row never yields a half-filled
		// card.
		JSONObject o = new JSONObject(json);
		CardMessage m = new CardMessage().fill(msgId, uid, settingId, sessionId, o, time);
		// A missing key gives null rather than "", through the explicit fallback.
		m.title = o.optString("title", null);
		m.description = o.optString("description", null);
		m.linkUrl = o.optString("linkurl", null);
		m.imageUrl = o.optString("imageurl", null);
		m.userName = o.optString("username", null);
		return m;
	}

	public String toJson() {
		try {
			// A null field makes put drop its key, so a missing value stays missing and reads back
			// as null through create.
			return baseJson().put("title", title).put("description", description).put("linkurl", linkUrl)
					.put("imageurl", imageUrl).put("username", userName).toString();
		} catch (Exception e) {
			return null;
		}
	}
}
