/*
 * Holds five unchecked Strings on top of BaseReq's fields, all null until set. It is a narrower
 * set than AddPatientInfoReq, which also has sex, relationship and the numbered fields.
 */
package com.company.ydxty.http.domain;

public class AddPatientReq extends BaseReq {

	private String name;
	private String age;
	private String fhight;
	private String fweithg;
	private String pmobile;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getFhight() {
		return fhight;
	}

	public void setFhight(String fhight) {
		this.fhight = fhight;
	}

	public String getFweithg() {
		return fweithg;
	}

	public void setFweithg(String fweithg) {
		this.fweithg = fweithg;
	}

	public String getPmobile() {
		return pmobile;
	}

	public void setPmobile(String pmobile) {
		this.pmobile = pmobile;
	}
}
