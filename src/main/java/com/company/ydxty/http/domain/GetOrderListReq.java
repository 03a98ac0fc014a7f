/*
 * Adds paging values to BaseReq's fields. pageSize and currentPage are Strings, so the caller
 * converts the numbers and nothing checks their range.
 */
package com.company.ydxty.http.domain;

public class GetOrderListReq extends BaseReq {

	private String pageSize;
	private String currentPage;

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public String getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}
}
