/*
 * Built once from a server JSON object. Only the read flag can change afterwards, through setRead,
 * so a screen can mark an item read locally.
 */
package com.belrefen.index.model;

import org.json.JSONObject;

/**
 * One system message. Type 2 carries a link that opens in the web view; other types are read in
 * the detail screen.
 */
public class SystemItem {

	private int id;
	private int type;
	private String title;
	private String info;
	private String content;
	private String time;
	private String url;
	private boolean read;

	/**
	 * Missing string keys come back from optString as empty strings, not null.
	 */
	public static SystemItem fromJson(JSONObject obj) {
		if (obj == null)
			return null;
		SystemItem item = new SystemItem();
		item.id = obj.optInt("id");
		item.type = obj.optInt("type");
		item.title = obj.optString("title");
		item.info = obj.optString("info");
		item.content = obj.optString("content");
		item.time = obj.optString("time");
		item.url = obj.optString("url");
		// The server sends the read state as an int; only 1 counts as read, so a missing key or
		// any other value gives unread.
		item.read = obj.optInt("is_read") == 1;
		return item;
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getInfo() {
		return info;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public String getUrl() {
		return url;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
