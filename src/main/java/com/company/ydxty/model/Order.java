/*
 * Holds eight Strings for one order, all null until set. Unlike Address, Doctor, Message, Option
 * and Patient, it does not implement Serializable.
 */
package com.company.ydxty.model;

public class Order {

	private String orderId;
	private String productName;
	/**
	 * totalAmout and count are Strings, so amounts stay in whatever format was set and no
	 * arithmetic is done here.
	 */
	private String totalAmout;
	private String count;
	private String createTime;
	/**
	 * payStatus and orderStatus are two separate Strings, and nothing here ties one to the other.
	 */
	private String payStatus;
	private String orderStatus;
	private String wuliuInfo;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getTotalAmout() {
		return totalAmout;
	}

	public void setTotalAmout(String totalAmout) {
		this.totalAmout = totalAmout;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getWuliuInfo() {
		return wuliuInfo;
	}

	public void setWuliuInfo(String wuliuInfo) {
		this.wuliuInfo = wuliuInfo;
	}
}
