/*
 * Builds a banner entry from one JSON object and exposes read-only getters. fromJson is the only
 * place its fields get set.
 */
package com.belrefen.home.model;

import org.json.JSONObject;

public class BannerItem {

	private int id;
	private String url;
	private int type;
	private String picUrl;
	private boolean isUrl;
	private String title;

	public static BannerItem fromJson(JSONObject obj) {
		if (obj == null)
			return null;
		BannerItem item = new BannerItem();
		item.id = obj.optInt("id");
		item.type = obj.optInt("type");
		item.isUrl = (obj.optInt("isurl") == 1);
		item.url = obj.optString("url");
		if (!item.url.startsWith("http"))
			item.url = "http://" + item.url;
		item.picUrl = obj.optString("pic_url");
		item.title = obj.optString("title");
		return item;
	}

	public int getType() {
		return type;
	}

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getPicUrl() {
		return picUrl;
	}
}
