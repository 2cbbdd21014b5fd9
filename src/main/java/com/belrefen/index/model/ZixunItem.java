/*
 * Parsed from one server JSON object. The same type serves both the list rows and the detail, and
 * fields missing from a reply stay empty strings or 0.
 */
package com.belrefen.index.model;

import org.json.JSONObject;

/**
 * One article (资讯): the list shows title, info and the thumbnail; the detail screen shows the
 * cover and the HTML content, and shares the url.
 */
public class ZixunItem {

	private int id;
	private String title;
	private String info;
	private String picUrl;
	private String coverUrl;
	private String url;
	private String content;

	/**
	 * A null object gives null rather than an empty item.
	 */
	public static ZixunItem fromJson(JSONObject obj) {
		if (obj == null)
			return null;
		ZixunItem item = new ZixunItem();
		item.id = obj.optInt("id");
		item.title = obj.optString("title");
		item.info = obj.optString("info");
		item.picUrl = obj.optString("pic_url");
		item.coverUrl = obj.optString("cover_url");
		item.url = obj.optString("url");
		item.content = obj.optString("content");
		return item;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getInfo() {
		return info;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getUrl() {
		return url;
	}

	public String getContent() {
		return content;
	}
}
