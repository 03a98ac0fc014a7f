/*
 * Adds one String address, null until set, to BaseReq's fields.
 */
package com.company.ydxty.http.domain;

public class AddressAddReq extends BaseReq {

	private String address;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
