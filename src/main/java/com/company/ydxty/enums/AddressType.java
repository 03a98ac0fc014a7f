/*
 * Address levels, each holding a Chinese place label returned by getPlace.
 */
package com.company.ydxty.enums;

public enum AddressType {

	provice("省"), city("市");

	private String place;

	private AddressType(String place) {
		this.place = place;
	}

	public String getPlace() {
		return place;
	}

}
