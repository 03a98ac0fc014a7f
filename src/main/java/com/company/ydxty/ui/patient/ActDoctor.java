/*
 * Shows the doctor menu: a three-image banner that advances by itself, and three buttons that each
 * open ActDoctorList for one DoctorType. A java.util.Timer created in onCreate runs task every
 * five seconds. TimerTask.run executes on the timer's own thread, so it only posts an empty
 * message to handler, and handler moves the ViewPager on the thread that created it.
 * onPageSelected keeps three dot indicators in step with the current page, and onDestroy cancels
 * the timer so no more messages are posted once the screen is gone.
 */
package com.company.ydxty.ui.patient;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.enums.DoctorType;
import com.company.ydxty.ui.adapter.AdptPagerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 医生列表
 * */
public class ActDoctor extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener {

	private ViewPager viewPager;

	/**
	 * With the three pages built in onCreate the count is 3: index 0 goes to 1, index 1 goes to 2,
	 * and index 2 (which is >= 3 - 1) wraps back to 0.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int currentIndex = viewPager.getCurrentItem();
			int length = viewPager.getAdapter().getCount();
			// 到最后一页时回到第一页
			if (currentIndex >= length - 1) {
				viewPager.setCurrentItem(0);
			} else {
				viewPager.setCurrentItem(currentIndex + 1);
			}
		};
	};

	private Timer timer;
	private TimerTask task = new TimerTask() {
		public void run() {
			// The message carries no data, because the handler reads the current page and page
			// count from the pager itself.
			handler.obtainMessage().sendToTarget();
		}
	};

	@Override
	public void doClickLeftBtn(View view) {
		finish();
	}

	@Override
	public void doClickRightBtn(View view) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_doctor);
		super.setTopLabel("医生列表");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);

		// The order of this array is the page order, and onPageSelected expects exactly three
		// pages, matching iv_point1 to iv_point3.
		int[] viewArray = new int[]{
				R.drawable.pic01,
				R.drawable.pic02,
				R.drawable.zk_banner_home
		};
		List<View> viewList = new ArrayList<View>();
		for (int i = 0; i < viewArray.length; i++) {
			View view = getLayoutInflater().inflate(R.layout.common_imageview, null);
			ImageView imageView = (ImageView)view.findViewById(R.id.imageview);
			imageView.setBackgroundResource(viewArray[i]);
			viewList.add(view);
		}
		AdptPagerView pagerViewAdapter = new AdptPagerView(viewList);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(pagerViewAdapter);

		findViewById(R.id.btn_01).setOnClickListener(this);
		findViewById(R.id.btn_02).setOnClickListener(this);
		findViewById(R.id.btn_03).setOnClickListener(this);

		// 创建定时器
		timer = new Timer();
		// The first advance comes after 5000 ms and then one every 5 * 1000 ms, until onDestroy
		// cancels the timer.
		timer.schedule(task, 5000, 5 * 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_01) {
			// The DoctorType type string is used as the Intent action, and ActDoctorList reads
			// getAction() to choose its title, search type and followed state. The patient extra
			// this screen received is passed on unchanged.
			Intent intent = new Intent(DoctorType.sugardisease.getType(), null, ActDoctor.this, ActDoctorList.class);
			intent.putExtra("patient", getIntent().getSerializableExtra("patient"));
			startActivity(intent);
		}
		if (v.getId() == R.id.btn_02) {
			Intent intent = new Intent(DoctorType.allother.getType(), null, ActDoctor.this, ActDoctorList.class);
			intent.putExtra("patient", getIntent().getSerializableExtra("patient"));
			startActivity(intent);
		}
		if (v.getId() == R.id.btn_03) {
			Intent intent = new Intent(DoctorType.myfollowed.getType(), null, ActDoctor.this, ActDoctorList.class);
			intent.putExtra("patient", getIntent().getSerializableExtra("patient"));
			startActivity(intent);
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int i) {
		ImageView iv1 = (ImageView) findViewById(R.id.iv_point1);
		ImageView iv2 = (ImageView) findViewById(R.id.iv_point2);
		ImageView iv3 = (ImageView) findViewById(R.id.iv_point3);

		// Positions outside 0 to 2 leave the dots unchanged.
		if (i == 0) {
			iv1.setImageResource(R.drawable.page_indicator_focused);
			iv2.setImageResource(R.drawable.page_indicator);
			iv3.setImageResource(R.drawable.page_indicator);
		} else if (i == 1) {
			iv1.setImageResource(R.drawable.page_indicator);
			iv2.setImageResource(R.drawable.page_indicator_focused);
			iv3.setImageResource(R.drawable.page_indicator);
		} else if (i == 2) {
			iv1.setImageResource(R.drawable.page_indicator);
			iv2.setImageResource(R.drawable.page_indicator);
			iv3.setImageResource(R.drawable.page_indicator_focused);
		}
	}
}
