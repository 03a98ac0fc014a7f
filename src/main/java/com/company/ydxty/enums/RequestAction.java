/*
 * Request actions, each holding a Chinese label that toString returns.
 */
package com.company.ydxty.enums;

public enum RequestAction {

	BUY_DEVICE("购买设备"), BUY_PAPER("购买试纸"), BOUND_DOCTOR("关注医生"), PATIENT_CARD_ADD(
			"新建健康卡"), PATIENT_CARD_UPDATE("更新健康卡"), PATIENT_CARD_EDIT("编辑健康卡"), INTIMATE_DOCTOR(
			"医生服务条款"), INTIMATE_PATIENT("用户服务条款");

	private String action;

	private RequestAction(String action) {
		this.action = action;
	}

	/**
	 * toString gives the label instead of the constant name, so string concatenation shows the
	 * label; name() still returns the constant name.
	 */
	public String toString() {
		return action;
	}

}
