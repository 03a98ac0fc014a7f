/*
 * Holds four Strings, all null until set. num is a String, so counting or sorting by it needs
 * parsing first. Unlike Patient, it is not Serializable.
 */
package com.company.ydxty.model;

public class Record {

	private String id;
	private String name;
	private String mobile;
	private String num;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
