/*
 * searchType takes the value String of a DoctorType, such as "1" for sugardisease.
 */
package com.company.ydxty.http.domain;

public class GetDoctorListReq extends BaseReq {

	private String searchType;

	public String getSearchType() {
		return searchType;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}
}
