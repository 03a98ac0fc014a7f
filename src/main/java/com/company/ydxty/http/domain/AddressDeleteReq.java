/*
 * Adds one String id, null until set, to BaseReq's fields.
 */
package com.company.ydxty.http.domain;

public class AddressDeleteReq extends BaseReq {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
