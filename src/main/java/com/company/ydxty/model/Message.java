/*
 * Holds seven Strings of one message, all null until set, and is Serializable so it can be passed
 * in an Intent or Bundle. pushTime is a String, so any ordering by time must parse it first.
 * messageType and contentType are kept as Strings, and no set of allowed values is checked here.
 */
package com.company.ydxty.model;

import java.io.Serializable;

public class Message implements Serializable {

	private String id;
	private String messageContent;
	/**
	 * patientId has the same name as the field in GetAutoMessageListReq.
	 */
	private String patientId;
	private String messageType;
	private String pushTime;
	private String contentType;
	private String messageTitle;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getPushTime() {
		return pushTime;
	}

	public void setPushTime(String pushTime) {
		this.pushTime = pushTime;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getMessageTitle() {
		return messageTitle;
	}

	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}
}
