/*
 * Sex step: two handlers open ActStepBirthday with the incoming patientId, relationShip and
 * action, plus a sex code: "1" from doMale and "0" from doFemale. ActStepEnd later shows the boy
 * picture only for "1". A RESULT_OK from the later steps under the step code closes this screen
 * with RESULT_OK, and doBack closes it without setting a result.
 */
package com.company.ydxty.ui.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.enums.RequestCode;

public class ActStepSex extends BaseActivity {

    /**
     * Does nothing; the top view is set to GONE in onCreate, and doBack is the way back.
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
        super.setContentView(R.layout.act_sex);
        super.setTopViewVisibility(View.GONE);
    }

    public void doMale(View view){
        Intent it = new Intent(this, ActStepBirthday.class);
        it.putExtra("patientId", this.getIntent().getStringExtra("patientId"));
        it.putExtra("relationShip", this.getIntent().getStringExtra("relationShip"));
        // The sex code travels as a string, and each later step copies it unchanged until it
        // reaches the request.
        it.putExtra("sex", "1");
        it.setAction(this.getIntent().getAction());
        this.startActivityForResult(it, RequestCode.requeststep.getCode());
    }

    public void doFemale(View view){
        Intent it = new Intent(this, ActStepBirthday.class);
        it.putExtra("patientId", this.getIntent().getStringExtra("patientId"));
        it.putExtra("relationShip", this.getIntent().getStringExtra("relationShip"));
        it.putExtra("sex", "0");
        it.setAction(this.getIntent().getAction());
        this.startActivityForResult(it, RequestCode.requeststep.getCode());
    }

    public void doBack(View view){
        this.finish();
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
