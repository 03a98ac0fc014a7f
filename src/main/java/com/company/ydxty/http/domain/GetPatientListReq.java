/*
 * Adds one String userId, null until set, to BaseReq's fields.
 */
package com.company.ydxty.http.domain;

public class GetPatientListReq extends BaseReq {

	private String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
