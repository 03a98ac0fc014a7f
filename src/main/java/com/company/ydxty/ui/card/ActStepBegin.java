/*
 * Start screen of the step-by-step health card flow: doNext opens ActStepSex with patientId,
 * relationShip and the intent action, and waits for a result. A RESULT_OK under the step request
 * code is passed up by finishing with RESULT_OK, so a success at the end closes each step screen
 * in turn, back to here.
 */
package com.company.ydxty.ui.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.enums.RequestCode;

/**
 * 新建健康卡开始界面
 */
public class ActStepBegin extends BaseActivity {

    /**
     * Does nothing; the top view that holds the left button is set to GONE in onCreate.
     */
    @Override
    public void doClickLeftBtn(View view) {

    }

    @Override
    public void doClickRightBtn(View view) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_begin);
        super.setTopViewVisibility(View.GONE);
    }

    public void doNext(View view){
        Intent it = new Intent(this, ActStepSex.class);
        it.putExtra("patientId", this.getIntent().getStringExtra("patientId"));
        it.putExtra("relationShip", this.getIntent().getStringExtra("relationShip"));
        it.setAction(this.getIntent().getAction());
        this.startActivityForResult(it, RequestCode.requeststep.getCode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK && requestCode == RequestCode.requeststep.getCode()){
            this.setResult(Activity.RESULT_OK);
            this.finish();
        }
    }
}
