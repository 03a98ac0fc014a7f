/*
 * One blood glucose reading held as strings. getColor maps the reading onto a colour resource by
 * comparing it with the KPIConstants levels.
 */
package com.company.ydxty.model;

import android.text.TextUtils;

import com.company.ydxty.R;
import com.company.ydxty.db.KPIConstants;

public class KPI {

	private String patient; // 住院号
	private String dataIndex; // 血糖值
	private String time; // 测量时间
	private String segment;// 餐段
	private String date; // 日期
	private int color;

	public String getPatient() {
		return patient;
	}

	public void setPatient(String patient) {
		this.patient = patient;
	}

	public String getDataIndex() {
		return dataIndex;
	}

	public void setDataIndex(String dataIndex) {
		this.dataIndex = dataIndex;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSegment() {
		return segment;
	}

	public void setSegment(String segment) {
		this.segment = segment;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * Derives the colour from dataIndex on every call and never reads the color field. An empty or
	 * null reading, or one below LEVEL_4, returns gray.
	 */
	public int getColor() {
		int c = R.color.gray;
		if (!TextUtils.isEmpty(dataIndex)) {
			// A non-empty dataIndex that is not numeric makes Float.valueOf throw
			// NumberFormatException, which propagates to the caller.
			float f = Float.valueOf(dataIndex);
			if (f >= KPIConstants.LEVEL_1) {// 红色高
				c = R.color.red;
			} else if (f >= KPIConstants.LEVEL_2 && f < KPIConstants.LEVEL_1) {// 橙色较高
				c = R.color.orange;
			} else if (f >= KPIConstants.LEVEL_3 && f < KPIConstants.LEVEL_2) {// 绿色正常
				c = R.color.green;
			} else if (f >= KPIConstants.LEVEL_4 && f < KPIConstants.LEVEL_3) {// 蓝色低
				c = R.color.blue;
			}
		}
		return c;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
