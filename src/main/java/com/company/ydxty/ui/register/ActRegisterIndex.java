/*
 * Offers a choice between a patient and a doctor account and opens ActRegister for a result. Each
 * button sets the type and title extras and an intent action, and onActivityResult closes this
 * screen once registration reports RESULT_OK.
 */
package com.company.ydxty.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.enums.RequestAction;
import com.company.ydxty.enums.RequestCode;

/**
 * 注册index页面
 */
public class ActRegisterIndex extends BaseActivity {
    
    @Override
    public void doClickLeftBtn(View v) {
        finish();
    }
    
    @Override
    public void doClickRightBtn(View v) {
        
    }
    
    /*** 用户（普通用户）注册 */
    public void doRegisterPatient(View v) {
    	Intent intent=new Intent(this,ActRegister.class);
    	// ActRegister sends "3" as the user type of the registration request and forwards the
    	// action to the terms screen.
    	intent.putExtra("type", "3");
    	intent.putExtra("title", "用户注册");
        intent.setAction(RequestAction.INTIMATE_PATIENT.name());
        startActivityForResult(intent, RequestCode.requestregister.getCode());
    }
    /*** 医生注册 */
    public void doRegisterDoctor(View v) {  
    	Intent intent=new Intent(this,ActRegister.class);
    	// Same as the patient path, but with type "1" and the doctor action.
    	intent.putExtra("type", "1");
    	intent.putExtra("title", "医生注册");
        intent.setAction(RequestAction.INTIMATE_DOCTOR.name());
        startActivityForResult(intent, RequestCode.requestregister.getCode());
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_register);
        super.setTopLabel(R.string.label_register);
        super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	 // Both checks are needed. Leaving ActRegister with back returns without RESULT_OK, and
    	 // only the registration request code should close this screen and pass RESULT_OK to its
    	 // own caller.
    	 if(resultCode == RESULT_OK && requestCode == RequestCode.requestregister.getCode()){
    		 setResult(RESULT_OK);
    		 finish();
    	 }
    }
}
