/*
 * Holds thirteen Strings about one doctor, all null until set and stored as given. It implements
 * Serializable, so an instance can be put into an Intent or Bundle. Every field is a String, which
 * is itself Serializable, so the whole object serializes as it is.
 */
package com.company.ydxty.model;

import java.io.Serializable;

public class Doctor implements Serializable {

	/**
	 * doctorId has the same name as the field in BindDoctorReq and LoginRes, so it can be passed
	 * to them as it is.
	 */
	private String doctorId;
	private String name;
	private String mobile;
	/**
	 * age is a String, so no number or range check applies.
	 */
	private String age;
	private String technicalTitle;
	private String province;
	private String city;
	private String hospital;
	private String department;
	private String expertIn;
	private String summary;
	/**
	 * bankCard and picture are plain Strings; nothing here formats or loads them.
	 */
	private String bankCard;
	private String picture;

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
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

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getTechnicalTitle() {
		return technicalTitle;
	}

	public void setTechnicalTitle(String technicalTitle) {
		this.technicalTitle = technicalTitle;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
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

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getBankCard() {
		return bankCard;
	}

	public void setBankCard(String bankCard) {
		this.bankCard = bankCard;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}
}
