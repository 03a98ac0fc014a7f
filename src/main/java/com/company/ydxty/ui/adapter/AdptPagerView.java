/*
 * Pages a fixed list of prebuilt views in a ViewPager, attaching each page's view when it is
 * needed and detaching it when it is dropped.
 */
package com.company.ydxty.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class AdptPagerView extends PagerAdapter
{
	
	private List<View> mView;
	
	public AdptPagerView(List<View> views){
		this.mView = views;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	@Override
	public int getCount()
	{
		return mView.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View view = mView.get(position);
		// The same View is reused for its page, so destroyItem must remove it before it can be
		// added again.
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view.equals(object);
	}

}
