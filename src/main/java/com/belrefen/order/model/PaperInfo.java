/*
 * Holds one paper attached to a completed order, filled field by field by CompleteOrderTask from
 * one JSON element. Type can be set but has no getter.
 */
package com.belrefen.order.model;

/**
 * 描述:配套试卷
 */
public class PaperInfo {

	private int paperId;
	private String title;
	/**
	 * Set to -1 by CompleteOrderTask when the server sends no status field.
	 */
	private int status;
	private int type;
	private int pdid;
	
	public int getPaperId() {
		return paperId;
	}
	public void setPaperId(int paperId) {
		this.paperId = paperId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getStatus() {
		return status;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	public int getPdid() {
		return pdid;
	}
	public void setPdid(int pdid) {
		this.pdid = pdid;
	}
}
