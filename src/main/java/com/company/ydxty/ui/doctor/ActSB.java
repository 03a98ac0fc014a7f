/*
 * Shows thirteen department buttons; a tap opens ActKeshi with that button's index, and a
 * confirmed pick there is passed back unchanged to whoever opened this screen. Both activities
 * then close together, so the caller gets a single result.
 */
package com.company.ydxty.ui.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;

/**
 * Department picker for editing the doctor profile: a top-level department (the same order as
 * ActDepartment and the keshi_1..keshi_13 arrays) opens ActKeshi, whose pick goes back as "text".
 */
public class ActSB extends BaseActivity {

	/**
	 * The position in this array is the index sent as "i", so reordering the buttons changes which
	 * index ActKeshi receives.
	 */
	private static final int[] BUTTONS = { R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6,
			R.id.btn_7, R.id.btn_8, R.id.btn_9, R.id.btn_10, R.id.btn_11, R.id.btn_12, R.id.btn_13 };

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
		super.setContentView(R.layout.act_keshi);
		super.setTopLabel("请选择科室");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
	}

	public void doKeshi(View v) {
		// The ids are distinct, so at most one ActKeshi starts, and a view whose id is not listed
		// does nothing.
		for (int i = 0; i < BUTTONS.length; i++) {
			if (v.getId() == BUTTONS[i]) {
				Intent intent = new Intent(this, ActKeshi.class);
				intent.putExtra("i", i);
				startActivityForResult(intent, 10000);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed ActKeshi pick under request 10000 is forwarded; a cancel there leaves
		// this picker open for another choice.
		if (resultCode == RESULT_OK && requestCode == 10000) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
