/*
 * newPassword sits beside the inherited password, so one request carries both values.
 */
package com.company.ydxty.http.domain;

public class UpdatePasswordReq extends BaseReq {

	private String newPassword;

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}
}
