/*
 * Holds one completed order as read from the server: its title, course, order id, paid price and
 * attached papers. Fields are filled through setters, and papers are added one at a time through
 * addPaper.
 */
package com.belrefen.order.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:已完成订单
 */
public class CompletedOrder {

	private String title; // 订单名称
	private int courseId; // 课程ID
	private List<PaperInfo> papers; // 配套试卷
	private String orderId; // 订单ID
	private double payPrice; // 价格

	public String getTitle() {
		return title;
	}

	public void setPayPrice(double payPrice) {
		this.payPrice = payPrice;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public void addPaper(PaperInfo paper) {
		if (papers == null) {
			papers = new ArrayList<PaperInfo>();
		}
		papers.add(paper);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getPayPrice() {
		return payPrice;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * Returns null rather than an empty list until addPaper has been called at least once.
	 */
	public List<PaperInfo> getPapers() {
		return papers;
	}
}
