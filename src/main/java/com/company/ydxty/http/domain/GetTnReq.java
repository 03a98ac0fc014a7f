/*
 * Adds one String orderId to BaseReq's fields, as GetOrderReq does.
 */
package com.company.ydxty.http.domain;

public class GetTnReq extends BaseReq {

	private String orderId;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
