/*
 * Contract for an activity hosting a SlidingMenu: set the behind view from a layout id or a view,
 * and toggle or show the content, main menu or secondary menu.
 */
package com.company.ydxty.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

/**
 * SlidingActivity helper interface.
 */
public interface SlidingActivityBase {
	public void setBehindContentView(int id);

	public void setBehindContentView(View v);

	public void setBehindContentView(View v, ViewGroup.LayoutParams params);

	public SlidingMenu getSlidingMenu();

	public void toggle();

	public void showContent();
	public void showMenu();
	public void showSecondaryMenu();

	/**
	 * @param slidingActionBarEnabled
	 *            false to disable the sliding behavior
	 */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);
}
