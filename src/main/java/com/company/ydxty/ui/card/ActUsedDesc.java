/*
 * Shows a usage-instructions screen whose bind action starts the ActStepBegin flow for a result.
 * It passes along the caller's patientId, relationShip and intent action, then closes itself with
 * result -1 once that flow returns -1.
 */
package com.company.ydxty.ui.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.enums.RequestCode;

public class ActUsedDesc extends BaseActivity{

	@Override
	public void doClickLeftBtn(View view) {
	}

	@Override
	public void doClickRightBtn(View view) {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_used_desc);
		super.setTopLabel("使用说明");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
		
	}
	
	/**
	 * Copies the extras and the action from this screen's own intent, so the step flow gets
	 * exactly what the caller supplied.
	 */
	public void doBind(View view){
		Intent intent = new Intent(this,ActStepBegin.class);
		intent.putExtra("patientId", getIntent().getStringExtra("patientId"));
		intent.putExtra("relationShip", getIntent().getStringExtra("relationShip"));
		intent.setAction(getIntent().getAction());
		startActivityForResult(intent, RequestCode.requeststep.getCode());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK. Only a successful return under the step request code passes
		// upward; any other result leaves this screen open.
		if(resultCode==-1&&requestCode==RequestCode.requeststep.getCode()){
			setResult(-1);
			finish();
		}
	}
}
