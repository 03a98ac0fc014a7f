/*
 * Holds the String values of one request on top of BaseReq's mobile, password and sy. It has every
 * field of AddPatientInfoReq plus patientType, req6, req7 and req9. Its names line up with
 * Patient, except that pmobile here matches mobile there. All fields start as null and the setters
 * store what they receive without checks, so any field left unset stays null.
 */
package com.company.ydxty.http.domain;

public class UpdatePatientInfoReq extends BaseReq {

	private String id;
	/**
	 * patientType has no counterpart in AddPatientInfoReq or AddPatientReq.
	 */
	private String patientType;
	private String name;
	private String sex;
	private String age;
	/**
	 * pmobile is a field of its own, apart from the mobile inherited from BaseReq; setting one
	 * leaves the other unchanged.
	 */
	private String pmobile;
	/**
	 * fhight and fweithg are kept as Strings, so units and number format are left to the caller.
	 */
	private String fhight;
	private String fweithg;
	private String relationship;
	/**
	 * req1 to req9 form one unbroken run here, unlike AddPatientInfoReq, which lacks req6, req7
	 * and req9. Each is a String, and no set of allowed values is checked.
	 */
	private String req1;
	private String req2;
	private String req3;
	private String req4;
	private String req5;
	private String req6;
	private String req7;
	private String req8;
	private String req9;
	/**
	 * These four description fields are the same set as in AddPatientInfoReq and Patient.
	 */
	private String reqDescription1;
	private String reqDescription2;
	private String reqDescription3;
	private String reqDescription4;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPatientType() {
		return patientType;
	}

	public void setPatientType(String patientType) {
		this.patientType = patientType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getPmobile() {
		return pmobile;
	}

	public void setPmobile(String pmobile) {
		this.pmobile = pmobile;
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

	public String getRelationship() {
		return relationship;
	}

	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}

	public String getReq1() {
		return req1;
	}

	public void setReq1(String req1) {
		this.req1 = req1;
	}

	public String getReq2() {
		return req2;
	}

	public void setReq2(String req2) {
		this.req2 = req2;
	}

	public String getReq3() {
		return req3;
	}

	public void setReq3(String req3) {
		this.req3 = req3;
	}

	public String getReq4() {
		return req4;
	}

	public void setReq4(String req4) {
		this.req4 = req4;
	}

	public String getReq5() {
		return req5;
	}

	public void setReq5(String req5) {
		this.req5 = req5;
	}

	public String getReq6() {
		return req6;
	}

	public void setReq6(String req6) {
		this.req6 = req6;
	}

	public String getReq7() {
		return req7;
	}

	public void setReq7(String req7) {
		this.req7 = req7;
	}

	public String getReq8() {
		return req8;
	}

	public void setReq8(String req8) {
		this.req8 = req8;
	}

	public String getReq9() {
		return req9;
	}

	public void setReq9(String req9) {
		this.req9 = req9;
	}

	public String getReqDescription1() {
		return reqDescription1;
	}

	public void setReqDescription1(String reqDescription1) {
		this.reqDescription1 = reqDescription1;
	}

	public String getReqDescription2() {
		return reqDescription2;
	}

	public void setReqDescription2(String reqDescription2) {
		this.reqDescription2 = reqDescription2;
	}

	public String getReqDescription3() {
		return reqDescription3;
	}

	public void setReqDescription3(String reqDescription3) {
		this.reqDescription3 = reqDescription3;
	}

	public String getReqDescription4() {
		return reqDescription4;
	}

	public void setReqDescription4(String reqDescription4) {
		this.reqDescription4 = reqDescription4;
	}
}
