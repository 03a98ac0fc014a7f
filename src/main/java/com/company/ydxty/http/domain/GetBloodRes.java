/*
 * Response carrying a list of KPI readings on top of the BaseRes fields.
 */
package com.company.ydxty.http.domain;

import com.company.ydxty.model.KPI;

import java.util.List;

public class GetBloodRes extends BaseRes {

	private List<KPI> logs;

	public List<KPI> getLogs() {
		return logs;
	}

	public void setLogs(List<KPI> logs) {
		this.logs = logs;
	}
	
}
