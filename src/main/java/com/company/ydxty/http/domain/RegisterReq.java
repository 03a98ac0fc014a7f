/*
 * Adds userType and sex, stored as unchecked Strings, to BaseReq's mobile, password and sy.
 */
package com.company.ydxty.http.domain;

public class RegisterReq extends BaseReq {

	private String userType;
	private String sex;

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
