/*
 * Holds one activity entry read from a JSON object. The constructor copies the title, note date,
 * url and start and end times once, and the getters only read them back.
 */
package com.belrefen.option.model;

import org.json.JSONObject;

public class ActivityInfo {

	private String title;
	
	private String noteDate;
	
	private String url;
	
	private long startTime;
	
	private long endTime;
	
	/**
	 * Missing keys give empty strings and zero times through the opt calls, not an exception.
	 */
	public ActivityInfo(JSONObject jsonObject) {
		title = jsonObject.optString("title");
		noteDate = jsonObject.optString("note_date");
		url = jsonObject.optString("url");
		startTime = jsonObject.optLong("s_time");
		endTime = jsonObject.optLong("e_time");
	}

	public String getUrl() {
		return url;
	}

	public String getNoteDate() {
		return noteDate;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public String getTitle() {
		return title;
	}
	
}
