/*
 * Mutable progress entry: an id, a title, enabled, finished and locked flags, a count, a total, a
 * level, a url, a note and a timestamp, each written and read through its own setter and getter.
 * No method relates one field to another, so count is never checked against total, and finished is
 * stored as given rather than derived from either. Every value keeps its Java default (0, false or
 * null) until its setter is called.
 */
package com.belrefen.tiku.model;

public class ProgressState {

	private int id;
	private String title;
	private boolean enabled;
	private int count;
	private String url;
	private boolean finished;
	private int total;
	private boolean locked;
	private int level;
	private String note;
	private long timestamp;

	public void setId(int id) {
		this.id = id;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public String getTitle() {
		return title;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getLevel() {
		return level;
	}

	public boolean isFinished() {
		return finished;
	}

	public String getUrl() {
		return url;
	}

	public String getNote() {
		return note;
	}

	public int getId() {
		return id;
	}

	public int getTotal() {
		return total;
	}

	public boolean isLocked() {
		return locked;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}
}
