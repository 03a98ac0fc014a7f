/*
 * Shows four instruction images as swipeable pages with a matching row of dot indicators, and
 * shows a start button only on the last page. That button opens the login screen and closes this
 * one. onCreate builds page i and dot i in the same loop, so views, dots and mImages share
 * indices. onPageSelected relies on that shared index to recolor the dots and toggle the button.
 */
package com.company.ydxty.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.ui.adapter.AdptPagerView;

import java.util.ArrayList;
import java.util.List;

public class ActInstruction extends BaseActivity implements OnClickListener,
		OnPageChangeListener {
	private List<View> views;
	private List<ImageView> dots;

	private Button btnStart;// 启动应用

	// 要呈现的图片的集合
	private int[] mImages = { R.drawable.instruction_1,
			R.drawable.instruction_2, R.drawable.instruction_3,
			R.drawable.instruction_4 };

	/**
	 * Both lists are created empty here and filled only in onCreate. They must exist before the
	 * page loop appends to them.
	 */
	public ActInstruction() {
		views = new ArrayList<View>();
		dots = new ArrayList<ImageView>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_instruction);
		super.setTopViewVisibility(View.GONE);

		btnStart = (Button) findViewById(R.id.btn_start);
		btnStart.setOnClickListener(this);

		LinearLayout dotsview = (LinearLayout) findViewById(R.id.dotsview);

		// Each pass adds exactly one page and one dot, which keeps the two lists aligned. Adding a
		// drawable to mImages therefore adds both a page and a dot with no other change.
		for (int i = 0; i < mImages.length; i++) {
			View mView = getLayoutInflater()
					.inflate(R.layout.common_imageview, null);
			ImageView imageView = (ImageView) mView
					.findViewById(R.id.imageview);
			imageView.setBackgroundResource(mImages[i]);
			views.add(mView);

			LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			
			// Adds 5 pixels on the left and right of each dot, so adjacent dots sit 10 pixels
			// apart.
			vp.setMargins(5, 0, 5, 0);
			ImageView imgDot = new ImageView(this);
			// The first dot is drawn as current from the start, matching the pager's initial page
			// 0 before any selection event arrives.
			if (i == 0) {
				imgDot.setImageResource(R.drawable.page_indicator_blue);
			} else {
				imgDot.setImageResource(R.drawable.page_indicator_focused);
			}
			dotsview.addView(imgDot, vp);
			dots.add(imgDot);
		}

		AdptPagerView pagerView = new AdptPagerView(views);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		// The listener is attached before the adapter, so it is in place when pages first become
		// selectable.
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(pagerView);
	}

	@Override
	public void doClickLeftBtn(View view) {
	}

	@Override
	public void doClickRightBtn(View view) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_start:
			Intent intent = new Intent(ActInstruction.this, ActLogin.class);
			startActivity(intent);
			// Finishing here removes the instruction screen, so Back from the login screen does
			// not return to it.
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// For example, with 4 dots and position 3, dots 0 to 2 get the other drawable and dot 3
		// turns blue. Because 3 equals size minus 1, the button becomes visible. Swiping back to
		// page 2 makes it INVISIBLE again, which keeps its layout space.
		for (int i = 0; i < dots.size(); i++) {
			if (i == position) {
				dots.get(i).setImageResource(R.drawable.page_indicator_blue);
				if (i == dots.size() - 1) {
					btnStart.setVisibility(View.VISIBLE);
				} else {
					btnStart.setVisibility(View.INVISIBLE);
				}
			} else {
				dots.get(i).setImageResource(R.drawable.page_indicator_focused);
			}
		}
	}

}
