/*
 * Collects a practice's summary fields and an ordered list of PaperLog entries. Callers set the
 * summary through setters and append logs one at a time with addLog, and each log is built on its
 * own by PaperLog.fromJson. getLogs returns the list itself rather than a copy, so changes made
 * through it are visible in this object.
 */
package com.belrefen.tiku.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Practice summary together with its paper logs. Its fields are set one by one and are never
 * checked against the logs.
 */
public class PracticeList implements Serializable {

	private int id;
	private String name;
	private int status;
	private int projectId;
	private int paperStatus;
	private int type;
	private int subjectId;
	private long time;
	/**
	 * Starts empty with an initial capacity of five; it grows past five as needed, and addLog
	 * keeps insertion order.
	 */
	private List<PaperLog> logs = new ArrayList<PaperLog>(5);

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * Has no null check, so a null log is stored as given.
	 */
	public void addLog(PaperLog log) {
		logs.add(log);
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	/**
	 * @return the paperStatus
	 */
	public int getPaperStatus() {
		return paperStatus;
	}
	
	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	/**
	 * @return the time
	 */
	public long getTime() {
		return time;
	}
	
	public void setPaperStatus(int paperStatus) {
		this.paperStatus = paperStatus;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @return the logs
	 */
	public List<PaperLog> getLogs() {
		return logs;
	}

	/**
	 * Has no setters, so fromJson is the only code here that fills its fields.
	 */
	public static class PaperLog implements Serializable {

		private int logId;
		private int paperDataId;
		private int type;
		private String title;
		private int totalNum;
		private int answered;
		private int correct;
		private int wrongNum;
		private int score;
		private long regDate;
		private long modifyDate;
		private int status;
		private int times;

		/**
		 * Missing numeric keys become 0 through optInt and optLong, and a missing title becomes
		 * the empty string. The json argument must not be null, because every line reads from it.
		 */
		public static PaperLog fromJson(JSONObject json) {
			PaperLog log = new PaperLog();
			log.logId = json.optInt("paper_data_log_id");
			log.paperDataId = json.optInt("paper_data_id");
			log.type = json.optInt("type");
			log.title = json.optString("title");
			log.totalNum = json.optInt("totalnum");
			log.answered = json.optInt("answered");
			log.correct = json.optInt("correct");
			log.wrongNum = json.optInt("wrongnum");
			log.score = json.optInt("score");
			log.regDate = json.optLong("regdate");
			log.modifyDate = json.optLong("modifydate");
			log.status = json.optInt("status");
			log.times = json.optInt("times");
			return log;
		}

		/**
		 * @return the logId
		 */
		public int getLogId() {
			return logId;
		}

		/**
		 * @return the title
		 */
		public String getTitle() {
			return title;
		}

		/**
		 * @return the modifyDate
		 */
		public long getModifyDate() {
			return modifyDate;
		}

		/**
		 * @return the status
		 */
		public int getStatus() {
			return status;
		}
	}
}
