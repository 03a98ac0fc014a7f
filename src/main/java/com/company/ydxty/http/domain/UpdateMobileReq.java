/*
 * Request carrying the new mobile number to set, on top of BaseReq.
 */
package com.company.ydxty.http.domain;

public class UpdateMobileReq extends BaseReq {

	private String newMobile;

	public String getNewMobile() {
		return newMobile;
	}

	public void setNewMobile(String newMobile) {
		this.newMobile = newMobile;
	}
	
}
