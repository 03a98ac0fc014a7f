/*
 * Pairs an id with an address String and is Serializable, so an instance can be put into an Intent
 * or Bundle as an extra.
 */
package com.company.ydxty.model;

import java.io.Serializable;

public class Address implements Serializable {

	private String id;
	private String address;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
