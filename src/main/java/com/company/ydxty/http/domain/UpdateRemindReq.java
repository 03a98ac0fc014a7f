/*
 * Request carrying a single String flag, isReceiveMessageString, with plain accessors, on top of
 * the BaseReq fields.
 */
package com.company.ydxty.http.domain;

public class UpdateRemindReq extends BaseReq {

	private String isReceiveMessageString;

	public String getIsReceiveMessageString() {
		return isReceiveMessageString;
	}

	public void setIsReceiveMessageString(String isReceiveMessageString) {
		this.isReceiveMessageString = isReceiveMessageString;
	}
	
}
