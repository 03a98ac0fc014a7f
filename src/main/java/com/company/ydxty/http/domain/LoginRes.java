/*
 * Extends the code, desc and xml of BaseRes with eight Strings, all null until a setter runs. id
 * and doctorId are separate fields, so neither one stands in for the other. technicalTitle,
 * hospital, department and expertIn match fields of Doctor by name, so those values can be copied
 * across directly. userType is a String here, as it is in RegisterReq.
 */
package com.company.ydxty.http.domain;

public class LoginRes extends BaseRes {

	private String id;
	private String name;
	private String userType;
	private String technicalTitle;
	private String hospital;
	private String department;
	private String expertIn;
	private String doctorId;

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

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getTechnicalTitle() {
		return technicalTitle;
	}

	public void setTechnicalTitle(String technicalTitle) {
		this.technicalTitle = technicalTitle;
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

	public String getExpertIn() {
		return expertIn;
	}

	public void setExpertIn(String expertIn) {
		this.expertIn = expertIn;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}
}
