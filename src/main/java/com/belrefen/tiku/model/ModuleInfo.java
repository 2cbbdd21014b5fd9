/*
 * Exposes a module's id and title and prints id, title and level in toString; no method here sets
 * them.
 */
package com.belrefen.tiku.model;

/**
 * 模块信息类
 */
public class ModuleInfo {

	private int id;
	private String title;
	private int level;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		return "Module [icid=" + id + ", title=" + title + ", level=" + level
				+ "]";
	}

}
