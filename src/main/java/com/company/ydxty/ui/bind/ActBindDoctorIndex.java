/*
 * Entry screen for following a doctor, offering two View-taking handlers. doDoctor opens
 * ActDoctor, and doScanner opens ActBindDoctor, which handles both code entry and scanning.
 * Neither handler waits for a result.
 */
package com.company.ydxty.ui.bind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.ui.patient.ActDoctor;

public class ActBindDoctorIndex extends BaseActivity {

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

		super.setContentView(R.layout.act_bind_doctor_index);
		super.setTopLabel("关注医生");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
	}

	public void doDoctor(View view) {
		Intent intent = new Intent(this, ActDoctor.class);
		this.startActivity(intent);
	}

	/**
	 * Opens ActBindDoctor rather than the camera; the scanner itself is launched from that
	 * screen's own doScanner.
	 */
	public void doScanner(View view) {
		Intent intent = new Intent(this, ActBindDoctor.class);
		this.startActivity(intent);
	}
}
