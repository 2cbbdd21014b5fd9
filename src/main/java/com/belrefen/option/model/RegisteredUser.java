/*
 * Pairs a phone string with a registration time read from JSON. The empty constructor leaves phone
 * null and regTime at 0.
 */
package com.belrefen.option.model;

import org.json.JSONObject;

public class RegisteredUser {

	private String phone;
	
	private long regTime;
	
	public RegisteredUser() {
		
	}
	
	public RegisteredUser(JSONObject jsonObject) {
		phone = jsonObject.optString("phone");
		regTime = jsonObject.optLong("reg_time");
	}

	public String getPhone() {
		return phone;
	}

	public long getRegTime() {
		return regTime;
	}
	
}
