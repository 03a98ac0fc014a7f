/*
 * Adds code and relationship to BaseReq's fields. This code is its own field and has no link to
 * the code held by BaseRes.
 */
package com.company.ydxty.http.domain;

public class DeviceBindReq extends BaseReq {

	private String code;
	private String relationship;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getRelationship() {
		return relationship;
	}

	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}
}
