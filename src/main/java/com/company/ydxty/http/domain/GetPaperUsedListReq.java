/*
 * Adds userId and pageSize as Strings; unlike GetOrderListReq it has no currentPage field.
 */
package com.company.ydxty.http.domain;

public class GetPaperUsedListReq extends BaseReq {

	private String userId;
	private String pageSize;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}
}
