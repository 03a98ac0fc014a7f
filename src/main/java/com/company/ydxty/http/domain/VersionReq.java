/*
 * Request carrying a sysType string alongside the BaseReq fields.
 */
package com.company.ydxty.http.domain;

public class VersionReq extends BaseReq {

	private String sysType;

	public String getSysType() {
		return sysType;
	}

	public void setSysType(String sysType) {
		this.sysType = sysType;
	}
}
