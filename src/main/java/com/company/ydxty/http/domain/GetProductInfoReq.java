/*
 * Adds one String productId, null until set, to BaseReq's fields.
 */
package com.company.ydxty.http.domain;

public class GetProductInfoReq extends BaseReq {

	private String productId;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}
}
