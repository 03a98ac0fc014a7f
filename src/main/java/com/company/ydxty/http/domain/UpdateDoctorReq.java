/*
 * Adds name, hospital and department to BaseReq's fields. Doctor and LoginRes have fields with the
 * same names, and each value is stored as given, so a null stays null.
 */
package com.company.ydxty.http.domain;

public class UpdateDoctorReq extends BaseReq {

	private String name;
	private String hospital;
	private String department;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}
}
