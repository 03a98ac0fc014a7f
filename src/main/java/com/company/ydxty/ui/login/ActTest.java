/*
 * Shows the act_keshi_viewpager1 layout titled 科室 with a left navigation button that closes the
 * activity; the right button does nothing.
 */
package com.company.ydxty.ui.login;

import android.os.Bundle;
import android.view.View;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;

public class ActTest extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_keshi_viewpager1);
		super.setTopLabel("科室");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
	}

	@Override
	public void doClickLeftBtn(View view) {
		finish();
	}

	@Override
	public void doClickRightBtn(View view) {
	}
}
