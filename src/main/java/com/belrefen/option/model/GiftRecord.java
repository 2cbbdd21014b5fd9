/*
 * Read-only holder: the fields are private with getters only, and available is a flag separate
 * from the int status.
 */
package com.belrefen.option.model;

/**
 * 礼品记录：礼品(课程)名称、状态、版本和领取时间(秒)
 */
public class GiftRecord {

	private String name;

	private int status;

	private boolean available;

	private String version;

	private long time;

	public String getName() {
		return name;
	}

	public int getStatus() {
		return status;
	}

	public boolean isAvailable() {
		return available;
	}

	public String getVersion() {
		return version;
	}

	public long getTime() {
		return time;
	}

}
