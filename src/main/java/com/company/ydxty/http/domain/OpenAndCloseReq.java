/*
 * Request carrying one switch, isReceiveMessage, held as a String rather than a boolean, on top of
 * BaseReq.
 */
package com.company.ydxty.http.domain;

public class OpenAndCloseReq extends BaseReq {

	private String isReceiveMessage;

	public String getIsReceiveMessage() {
		return isReceiveMessage;
	}

	public void setIsReceiveMessage(String isReceiveMessage) {
		this.isReceiveMessage = isReceiveMessage;
	}
	
}
