/*
 * Contract for objects that expose a readable and writable int color.
 */
package com.company.ydxty.ui.widget;

public interface IHasColor {

	public int getColor();

	public void setColor(int color);
}
