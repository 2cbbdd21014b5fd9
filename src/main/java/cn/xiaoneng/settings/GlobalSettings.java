/*
 * Keeps one lazily created GlobalSettings per process, whose public switches are read and written
 * directly; videoEnabled starts off.
 */
package cn.xiaoneng.settings;

/**
 * Switches that hold for every chat window.
 */
public class GlobalSettings {
	private static GlobalSettings instance = null;

	/** offer short video recording in the function panel */
	public boolean videoEnabled = false;

	public static synchronized GlobalSettings getInstance() {
		if (instance == null) {
			instance = new GlobalSettings();
		}
		return instance;
	}
}
