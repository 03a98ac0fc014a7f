/*
 * Has the same date range as GetAutoMessageListReq, keyed by meterId instead of patientId; the
 * date Strings are neither parsed nor ordered here.
 */
package com.company.ydxty.http.domain;

public class GetBloodReq extends BaseReq {

	private String meterId;
	private String beginDate;
	private String endDate;

	public String getMeterId() {
		return meterId;
	}

	public void setMeterId(String meterId) {
		this.meterId = meterId;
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
