/*
 * Shows the personal centre menu and opens the matching screen for each button. Intent extras
 * decide what is offered: a true "flag" hides the base-info button, and a missing "doctor" hides
 * the business-card button. The received doctor object is passed on to the card and base-info
 * screens.
 */
package com.company.ydxty.ui.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.model.Doctor;
import com.company.ydxty.ui.register.ActImageUpload;

/**
 * 个人中心 页面实现
 */

@SuppressLint("NewApi")
public class ActInfoManage extends BaseActivity implements View.OnClickListener {
	/**
	 * May stay null, and then the card button is hidden, so only the base-info screen can receive
	 * a null doctor.
	 */
	Doctor doctor = null;

	@Override
	public void doClickLeftBtn(View v) {
		finish();
	}

	@Override
	public void doClickRightBtn(View v) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_info_manage);
		super.setTopLabel("个人中心");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
		findViewById(R.id.btn_card).setOnClickListener(this);
		findViewById(R.id.btn_baseinfo).setOnClickListener(this);
		findViewById(R.id.btn_bound).setOnClickListener(this);
		findViewById(R.id.btn_password).setOnClickListener(this);
		findViewById(R.id.btn_imageupload).setOnClickListener(this);
		// The extra defaults to false, so the base-info button shows unless the caller asks to
		// hide it.
		if (getIntent().getBooleanExtra("flag", false)) {
			findViewById(R.id.btn_baseinfo).setVisibility(View.GONE);
		}
		doctor = (Doctor) getIntent().getSerializableExtra("doctor");
		if (doctor == null) {
			findViewById(R.id.btn_card).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// The checks are independent ifs, but a view has one id, so each click starts at most one
		// screen.
		if (v.getId() == R.id.btn_card) {// 我的名片查看
			startActivity(new Intent(ActInfoManage.this, ActBusinessCard.class).putExtra("doctor", doctor));
		}
		if (v.getId() == R.id.btn_imageupload) {// 上传图片
			startActivity(new Intent(ActInfoManage.this, ActImageUpload.class));
		}
		if (v.getId() == R.id.btn_baseinfo) {// 修改基本信息
			startActivity(new Intent(ActInfoManage.this, ActEditBaseInfo.class).putExtra("doctor", doctor));
		}
		if (v.getId() == R.id.btn_bound) {// 修改绑定手机
			// The phone and password screens get no extras; they work only from what the user
			// types.
			startActivity(new Intent(ActInfoManage.this, ActEditMobilePhone.class));

		}
		if (v.getId() == R.id.btn_password) {// 修改登陆的密码
			startActivity(new Intent(ActInfoManage.this, ActEditPassword.class));

		}
	}
}
