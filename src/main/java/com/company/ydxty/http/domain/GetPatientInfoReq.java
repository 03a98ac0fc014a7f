/*
 * Adds patientId and userId to BaseReq's fields; they are two separate Strings that are set
 * independently.
 */
package com.company.ydxty.http.domain;

public class GetPatientInfoReq extends BaseReq {

	private String patientId;
	private String userId;

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
