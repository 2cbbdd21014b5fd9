/*
 * A type-1 message. create reads the content, robot answer and card fields from JSON, and toJson
 * writes the same keys back.
 */
package cn.xiaoneng.message;

import org.json.JSONObject;

/**
 * A text message (type 1). A robot answer may carry a menu (isMenu) or a card (isCard, card*
 * fields) and asks for a report of its responseType; a connect prompt (isConnectPrompt) offers
 * requestText after promptText. Subtypes 101..103 are custom messages drawn from customLayout.
 */
public class TextMessage extends ChatMessage {
	public String content;
	public String userName;
	public int responseType;
	public boolean reported;
	public boolean isConnectPrompt;
	public String requestText;
	public String promptText;
	public boolean isMenu;
	public boolean isCard;
	public boolean hideForeText;
	public String foreText;
	public String cardUrl;
	public String cardTitle;
	public String cardDescription;
	public String cardImage;
	public int customLayout;

	public TextMessage() {
		super(1);
	}

	public static TextMessage create(String msgId, String uid, String settingId, String sessionId, String json, long time) throws Exception {
		JSONObject o = new JSONObject(json);
		// Throws on text that is not a JSON object.
		TextMessage m = new TextMessage().fill(msgId, uid, settingId, sessionId, o, time);
		// A missing "content" gives "", not null.
		m.content = o.optString("content");
		m.userName = o.optString("username", null);
		m.responseType = o.optInt("responsetype");
		// Every message built from stored JSON starts with reported set to true.
		m.reported = true;
		// Booleans that are missing read as false, so a plain text message is neither menu nor
		// card.
		m.isMenu = o.optBoolean("ismenu");
		m.isCard = o.optBoolean("iscard");
		m.hideForeText = o.optBoolean("hideforetext");
		m.foreText = o.optString("foretext", null);
		m.cardUrl = o.optString("cardurl", null);
		m.cardTitle = o.optString("cardtitle", null);
		m.cardDescription = o.optString("carddescription", null);
		m.cardImage = o.optString("cardimage", null);
		return m;
	}

	public String toJson() {
		try {
			// isConnectPrompt, requestText, promptText and customLayout are not among these keys,
			// so after a store and reload they have their default values.
			return baseJson().put("content", content).put("username", userName).put("responsetype", responseType)
					.put("ismenu", isMenu).put("iscard", isCard).put("hideforetext", hideForeText).put("foretext", foreText)
					.put("cardurl", cardUrl).put("cardtitle", cardTitle).put("carddescription", cardDescription)
					.put("cardimage", cardImage).toString();
		} catch (Exception e) {
			return null;
		}
	}
}
