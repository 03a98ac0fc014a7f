/*
 * Pairs label with value and a checked flag that starts as false. setChecked changes only this
 * object, never any other Option.
 */
package com.company.ydxty.model;

import java.io.Serializable;

public class Option implements Serializable {

	private String label;
	private String value;
	private boolean checked;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
