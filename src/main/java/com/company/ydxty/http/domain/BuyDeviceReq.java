/*
 * Request for a device purchase whose six extra fields are all plain strings with bare accessors,
 * on top of BaseReq; nothing here checks or converts them.
 */
package com.company.ydxty.http.domain;

public class BuyDeviceReq extends BaseReq {

	private String meterId;
	/**
	 * Held as a String, so this class applies no numeric check or range limit to the quantity.
	 */
	private String count;
	private String buyerMobile;
	private String address;
	private String productId;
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

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getLinkName() {
		return linkName;
	}

	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}

	
}
