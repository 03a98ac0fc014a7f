/*
 * Serializable holder of the patient linked to a device, with that patient's type and
 * relationShip, several strings and three boolean flags. Every value comes in through a plain
 * setter, with no derivation or checks.
 */
package com.company.ydxty.model;

import java.io.Serializable;

/**
 * Every field is a String or a boolean, so the whole object goes through default Java
 * serialization without custom handling.
 */
public class Device implements Serializable {

	private String sn;
	private String patientId;
	private String patientType;
	/**
	 * The boolean accessors drop the is prefix, as in isPrimary() and setPrimary(). Bean-style
	 * tools therefore see properties named primary, currentDevice and receiveMessage.
	 */
	private boolean isPrimary;
	private String relationShip;
	private boolean isCurrentDevice;
	private String pmobile;
	private boolean isReceiveMessage;
	private String deviceMobile;
	private String leftPage;

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getPatientType() {
		return patientType;
	}

	public void setPatientType(String patientType) {
		this.patientType = patientType;
	}

	public String getRelationShip() {
		return relationShip;
	}

	public void setRelationShip(String relationShip) {
		this.relationShip = relationShip;
	} 

	public boolean isPrimary() {
		return isPrimary;
	}

	public void setPrimary(boolean isPrimary) {
		this.isPrimary = isPrimary;
	}

	public boolean isCurrentDevice() {
		return isCurrentDevice;
	}

	public void setCurrentDevice(boolean isCurrentDevice) {
		this.isCurrentDevice = isCurrentDevice;
	}

	public boolean isReceiveMessage() {
		return isReceiveMessage;
	}

	public void setReceiveMessage(boolean isReceiveMessage) {
		this.isReceiveMessage = isReceiveMessage;
	}

	public String getPmobile() {
		return pmobile;
	}

	public void setPmobile(String pmobile) {
		this.pmobile = pmobile;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getDeviceMobile() {
		return deviceMobile;
	}

	public void setDeviceMobile(String deviceMobile) {
		this.deviceMobile = deviceMobile;
	}

	public String getLeftPage() {
		return leftPage;
	}

	public void setLeftPage(String leftPage) {
		this.leftPage = leftPage;
	}

}
