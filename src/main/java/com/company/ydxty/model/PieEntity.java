/*
 * A plain pair of a double and an int with no checks, so a scale outside the stated range is kept
 * as given.
 */
package com.company.ydxty.model;

/**
 * One slice of PieChart: scale is its share of the circle (0 to 1), color an ARGB value.
 */
public class PieEntity {

	private double scale;
	private int color;

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
