/*
 * Adds informationType and parentId to BaseReq's fields; both are Strings that are null until set
 * and stored without checks.
 */
package com.company.ydxty.http.domain;

public class GetHealthListReq extends BaseReq {

	private String informationType;
	private String parentId;

	public String getInformationType() {
		return informationType;
	}

	public void setInformationType(String informationType) {
		this.informationType = informationType;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
}
