/*
 * Shows the terms of service in a WebView and picks the doctor or user registration page from the
 * launching Intent's action.
 */
package com.company.ydxty.ui.register;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.enums.RequestAction;
import com.company.ydxty.http.HttpConstants;

/**
 * 
 * 服务条款
 * 
 */
public class ActIntimate extends BaseActivity {

	@Override
	public void doClickLeftBtn(View v) {
		finish();
	}

	@Override
	public void doClickRightBtn(View v) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_intimatet);
		super.setTopLabel("服务条款");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);

		WebView webview = (WebView) findViewById(R.id.webview);
		// Only an action equal to RequestAction.INTIMATE_DOCTOR.name() loads the doctor page. Any
		// other action, including none, loads the user page.
		if (TextUtils.equals(RequestAction.INTIMATE_DOCTOR.name(), getIntent()
				.getAction())) {
			webview.loadUrl(HttpConstants.ADDRESS + "/userFile/doctorRegister.jsp");
		} else {
			webview.loadUrl(HttpConstants.ADDRESS + "/userFile/userRegister.jsp");
		}

	}
}
