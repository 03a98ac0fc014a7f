/*
 * Moves whatever BaseActivity placed under android.R.id.content into a SlidingMenu and exposes the
 * menu through the SlidingActivityBase methods. Each of those methods forwards to mSlidingMenu.
 */
package com.company.ydxty.slidingmenu;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.company.ydxty.BaseActivity;

/**
 * 带左侧滑动菜单的 BaseActivity。act_base 整体（含顶部栏）放进 SlidingMenu 的内容层，
 * 在 onCreate 中就挂到窗口上，所以 findViewById 也能找到菜单里的视图。
 */
public abstract class BaseSlidingFragmentActivity extends BaseActivity implements SlidingActivityBase {

	/**
	 * Created in onCreate, so the menu methods below may only be called after it.
	 */
	private SlidingMenu mSlidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The following steps rely on super.onCreate having already put a view at index 0 of the
		// content frame.
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		View base = content.getChildAt(0);
		// The view must leave the content frame before setContent, because a View can have only
		// one parent.
		content.removeView(base);
		mSlidingMenu.setContent(base);
		content.addView(mSlidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setBehindContentView(int id) {
		// Inflated with a null parent, so the layout_ attributes on that layout's root are not
		// applied; use the overload that takes LayoutParams to control the size.
		setBehindContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setBehindContentView(View v) {
		mSlidingMenu.setMenu(v);
	}

	@Override
	public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
		mSlidingMenu.setMenu(v, params);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void toggle() {
		mSlidingMenu.toggle();
	}

	@Override
	public void showContent() {
		mSlidingMenu.showContent();
	}

	@Override
	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	/** 没有右侧菜单 */
	@Override
	public void showSecondaryMenu() {
	}

	/** 顶部栏在 act_base 里，总是随内容滑动 */
	@Override
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
	}
}
