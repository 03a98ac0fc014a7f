/*
 * VIP service screen that shows the act_vip layout with a back button, plus a doCall handler that
 * phones the vip_phone number.
 */
package com.company.ydxty.ui.patient;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;

/**
 *VIP Activity
 */
public class ActVIP extends BaseActivity
{

	@Override
	public void doClickLeftBtn(View view)
	{
		finish();
	}
	
	
	@Override
	public void doClickRightBtn(View view)
	{
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_vip);
		super.setTopLabel("VIP服务");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
	}
	
	
	public void doCall(View view)
	{
		// ACTION_CALL places the call at once instead of opening the dialer, and it needs the
		// CALL_PHONE permission.
		Intent phoneCallIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getString(R.string.vip_phone)));
		startActivity(phoneCallIntent);
	}
}
