/*
 * Base of every request bean here: three Strings with plain accessors and a validate hook that
 * subclasses may override. The setters store values unchanged, so null and empty strings stay as
 * given.
 */
package com.company.ydxty.http.domain;

/**
 * Fields shared by every request. sy is the password salt, or the SMS code in the register and
 * password flows.
 */
public class BaseReq {

	private String mobile;
	private String password;
	private String sy;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSy() {
		return sy;
	}

	public void setSy(String sy) {
		this.sy = sy;
	}

	/**
	 * Nothing is checked before sending, so every request goes out.
	 */
	public boolean validate(BaseRes res) {
		// res is never read, so null may be passed and nothing is written into it.
		return true;
	}
}
