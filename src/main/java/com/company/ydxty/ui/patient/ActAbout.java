/*
 * Shows a static about page whose version line comes from the installed package's versionName.
 */
package com.company.ydxty.ui.patient;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;

/**
 * 关于
 */
public class ActAbout extends BaseActivity {

	@Override
	public void doClickLeftBtn(View view) {
		finish();
	}

	@Override
	public void doClickRightBtn(View view) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_about);
		super.setTopLabel("关于");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);

		// If the package lookup throws, the stack trace is printed and tv_version keeps the text
		// from the layout.
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.tv_version)).setText("版本号：" + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
