/*
 * Holds five Strings on top of BaseReq's fields. count is a String, so no number or range check
 * happens here. buyerMobile and linkName are separate from the inherited mobile, so they can hold
 * other values than it.
 */
package com.company.ydxty.http.domain;

public class BuyPaperReq extends BaseReq {

	private String meterId;
	private String count;
	private String buyerMobile;
	private String address;
	private String linkName;

	public String getMeterId() {
		return meterId;
	}

	public void setMeterId(String meterId) {
		this.meterId = meterId;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getBuyerMobile() {
		return buyerMobile;
	}

	public void setBuyerMobile(String buyerMobile) {
		this.buyerMobile = buyerMobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLinkName() {
		return linkName;
	}

	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}
}
