/*
 * Integer codes for request kinds; getCode returns the number fixed at declaration, and every
 * value is distinct.
 */
package com.company.ydxty.enums;

public enum RequestCode {

	requestprovice(1),
	requestcity(2),
	requestaddress(3),
	requestbuydevice(4),
	/**
	 * Values are neither contiguous nor in declaration order: this one is 48 though listed after
	 * 4. Numbers 10–15, 26–31 and 42–47 are never used.
	 */
	requestbuypaper(48),
	requeststep(5),
	requestregister(6),
	requestbinddevice(7),
	requestbinddoctor(8),
	requestcapture(9),
	requestforgetpassword(16),
	requestchangedevice(17),
	requestupdate(18),
	requestadd(19),
	requestname(20),
	requestmobile(21),
	requestage(22),
	requesthigh(23),
	requestweight(24),
	requestrelationship(25),
	requestsex(32),
	requestreq1(33),
	requestreq2(34),
	requestreq3(35),
	requestreq4(36),
	requestreq5(37),
	requestreq6(38),
	requestreq7(39),
	requestreq8(40),
	requestreq9(41),
	requestcrop(49),
	requestcamera(50),
	requestalbum(51),
	requestdescription1(52),
	requestdescription2(53),
	requestdescription3(54),
	requestdescription4(55);
	private int code;

	private RequestCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
