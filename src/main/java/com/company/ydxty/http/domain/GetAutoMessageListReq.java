/*
 * Adds patientId and a range from beginDate to endDate to BaseReq's fields. The dates are Strings,
 * so their format and order are whatever the caller sets; nothing checks that beginDate comes
 * first.
 */
package com.company.ydxty.http.domain;

public class GetAutoMessageListReq extends BaseReq {

	private String patientId;
	private String beginDate;
	private String endDate;

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
