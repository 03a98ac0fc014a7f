/*
 * Base of the response beans: three Strings, null until set, which subclasses such as LoginRes
 * extend. Nothing in this class parses xml into the other fields.
 */
package com.company.ydxty.http.domain;

public class BaseRes {

	private String code;
	private String desc;
	private String xml;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}
}
