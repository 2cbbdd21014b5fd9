/*
 * Holds sign-in data: a date, a sign flag, and consecutive and total counts. The request parsers
 * set these through the setters.
 */
package com.belrefen.option.model;

public class SignDay {

	private String date;

	private int isSign;
	
	private int contSign;
	
	private int countSign;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setIsSign(int isSign) {
		this.isSign = isSign;
	}

	public void setCountSign(int countSign) {
		this.countSign = countSign;
	}

	/**
	 * Only the value 1 counts as signed. A SignDay that was never given setIsSign reports false.
	 */
	public boolean isSigned() {
		return isSign == 1;
	}

	public int getCountSign() {
		return countSign;
	}

	public void setContSign(int contSign) {
		this.contSign = contSign;
	}
	
	public int getContSign() {
		return contSign;
	}
}
