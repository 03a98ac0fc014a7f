/*
 * Adds one String doctorId, null until set, to BaseReq's fields.
 */
package com.company.ydxty.http.domain;

public class BindDoctorReq extends BaseReq {

	private String doctorId;

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}
}
