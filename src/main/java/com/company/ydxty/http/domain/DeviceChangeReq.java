/*
 * Adds one String patientId, null until set, to BaseReq's fields.
 */
package com.company.ydxty.http.domain;

public class DeviceChangeReq extends BaseReq {

	private String patientId;

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}
}
