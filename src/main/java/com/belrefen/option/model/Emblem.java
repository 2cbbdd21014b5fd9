/*
 * Holds one emblem read from a JSON object. The constructor reads the two picture strings, the
 * name, the obtained flag and the days needed. Progress is the only value set afterwards.
 */
package com.belrefen.option.model;

import org.json.JSONObject;

public class Emblem {

	private String gPic;
	private String nPic;
	
	private String name;

	/**
	 * Not read from JSON. It stays 0 until setProgress is called.
	 */
	private int progress;

	private int isGet;

	private int needDays;

	public Emblem(JSONObject obj) {
		gPic = obj.optString("g_pic");
		nPic = obj.optString("n_pic");
		isGet = obj.optInt("is_get");
		name = obj.optString("name");
		needDays = obj.optInt("need_days");
	}

	public String getGPic() {
		return gPic;
	}

	public String getNPic() {
		return nPic;
	}

	public int getIsGet() {
		return isGet;
	}

	public String getName() {
		return name;
	}

	public int getNeedDays() {
		return needDays;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
