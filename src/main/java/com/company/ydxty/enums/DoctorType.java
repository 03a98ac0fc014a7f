/*
 * Three fixed kinds of doctor list, each holding two Strings that getType and getValue return
 * unchanged.
 */
package com.company.ydxty.enums;

/**
 * type is the list's title and the Intent action; value is the searchType sent to the server.
 */
public enum DoctorType {

	sugardisease("糖尿病专科", "1"), allother("其他科室", "2"), myfollowed("我关注的医生", "3");

	private String type;
	private String value;

	private DoctorType(String type, String value) {
		this.type = type;
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

}
