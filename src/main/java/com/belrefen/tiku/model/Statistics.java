package com.belrefen.tiku.model;

/**
 * One paper of the history list: its pdid, status (0 while unfinished), title, project and
 * subject ids, type, and the time ("sub_time") shown as its date.
 */
public class Statistics {

	private int projectId;
	private String name;
	private int status;
	private int pdid;
	private int subjectId;
	private int type;
	private int time;

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public int getPdid() {
		return pdid;
	}

	public void setPdid(int pdid) {
		this.pdid = pdid;
	}
	
	public String getName() {
		return name;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}
	
	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public void setType(int type) {
		this.type = type;
	}
}
