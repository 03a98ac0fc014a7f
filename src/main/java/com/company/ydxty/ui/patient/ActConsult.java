/*
 * Shows a consultation page whose call button dials a fixed hotline.
 */
package com.company.ydxty.ui.patient;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;

/**
 * 咨询医生: the app has no consultation request, so the followed doctors are reached through
 * the service hotline.
 */
public class ActConsult extends BaseActivity {

	@Override
	public void doClickLeftBtn(View view) {
		finish();
	}

	@Override
	public void doClickRightBtn(View view) {
	}

	/**
	 * ACTION_CALL needs the CALL_PHONE permission, as in ActHotline.
	 */
	public void doCall(View view) {
		// ACTION_CALL places the call at once, without the confirmation step of the dialer that
		// ACTION_DIAL would open.
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-000-0000")));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_consult);
		super.setTopLabel("咨询医生");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
	}
}
