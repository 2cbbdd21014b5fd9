/*
 * Holder for one grid cell's two texts and an icon value, set only in the constructor and read
 * back through getters.
 */
package com.belrefen.home.model;

/**
 * One cell of the home entrance grid: title, short description and icon.
 */
public class EntranceItem {

	private String title;
	private String content;
	private int icon;

	public EntranceItem(String title, String content, int icon) {
		this.title = title;
		this.content = content;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getIcon() {
		return icon;
	}
}
