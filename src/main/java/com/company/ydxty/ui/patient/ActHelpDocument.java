/*
 * Shows a swipeable usage guide of fourteen images in a ViewPager, with a row of dot indicators
 * beneath it. onCreate walks resIds once and builds one page view and one dot per drawable, so the
 * views list and the dots list line up index for index. onPageSelected then lights only the dot
 * whose index equals the newly selected page.
 */
package com.company.ydxty.ui.patient;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.ui.adapter.AdptPagerView;

import java.util.ArrayList;
import java.util.List;

public class ActHelpDocument extends BaseActivity implements ViewPager.OnPageChangeListener
{
	@Override
	public void doClickLeftBtn (View v)
	{
		finish();
	}

	@Override
	public void doClickRightBtn (View v)
	{
	}
	/**
	 * The order here is the page order, and the array's length sets both the number of pages and
	 * the number of dots.
	 */
	private int[] resIds = {
			R.drawable.step01,R.drawable.step02,
			R.drawable.step03,R.drawable.step04,
			R.drawable.step05,R.drawable.step06,
			R.drawable.step07,R.drawable.step08,
			R.drawable.step09,R.drawable.step10,
			R.drawable.step11,R.drawable.step12,
			R.drawable.step13,R.drawable.step14
	};
	/**
	 * Handed to the pager adapter in the same order as resIds.
	 */
	private List<View> views = new ArrayList<View>();
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_helpdocument);
		super.setTopLabel("使用指南");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
		LinearLayout dotsview = (LinearLayout)findViewById(R.id.dotsview);
		for(int i=0;i<resIds.length;i++)
		{
			View v = getLayoutInflater().inflate(R.layout.common_imageview,null);
			ImageView imageview = (ImageView) v.findViewById(R.id.imageview);
			imageview.setImageResource(resIds[i]);
			views.add(v);
			// The margins are raw pixels.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Five pixels on each side keeps neighbouring dots apart without extra vertical space.
			params.setMargins(5,0,5,0);
			ImageView dot = new ImageView(this);
			// The first dot starts focused because the pager opens on page 0.
			if(i==0)
				dot.setImageResource(R.drawable.page_indicator_focused);
			else
				dot.setImageResource(R.drawable.page_indicator);
			dotsview.addView(dot,params);
			dots.add(dot);
		}
		AdptPagerView adapter = new AdptPagerView(views);
		ViewPager viewpager = (ViewPager) this.findViewById(R.id.viewPager);
		viewpager.setOnPageChangeListener(this);
		viewpager.setAdapter(adapter);
	}
	/**
	 * Although declared after onCreate, this field is initialised when the object is built, so it
	 * already exists when onCreate calls dots.add.
	 */
	private List<ImageView> dots = new ArrayList<ImageView>();
	@Override
	public void onPageScrollStateChanged (int state)
	{
	}

	@Override
	public void onPageScrolled (int position,float positionOffset,int positionOffsetPixels)
	{
	}

	@Override
	public void onPageSelected (int position)
	{
		// For example, selecting position 3 sets dot 3 to the focused drawable and resets all the
		// others to the plain one.
		for(int i=0;i<dots.size();i++)
		{
			if(i==position)
				dots.get(i).setImageResource(R.drawable.page_indicator_focused);
			else
				dots.get(i).setImageResource(R.drawable.page_indicator);
		}
	}
	
}
