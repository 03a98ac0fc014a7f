/*
 * Weight step of the health card flow, also reused to edit one value. With action
 * PATIENT_CARD_EDIT, next hands the field text back as extra "text" and closes. Otherwise it opens
 * ActStepEnd with every value gathered so far plus the new weight, and passes RESULT_OK back when
 * the save succeeds there. The plus and minus buttons change the number by one, and minus never
 * writes less than 1.
 */
package com.company.ydxty.ui.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.enums.RequestAction;
import com.company.ydxty.enums.RequestCode;

/**
 * 填写体重界面
 */
public class ActStepWeight extends BaseActivity implements View.OnClickListener {
    private Button btnNext;
    private EditText etNum;
    private ImageButton ibAdd;
    private ImageButton ibSub;

    @Override
    public void doClickLeftBtn(View view) {
        this.finish();
    }

    @Override
    public void doClickRightBtn(View view) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_weight);
        super.setTopLabel("填写体重");
        super.setLeftButtonImage(R.drawable.zk_nav_back_selector);

        btnNext = (Button) this.findViewById(R.id.btn_next);
        String action = this.getIntent().getAction();
        if(TextUtils.equals(action, RequestAction.PATIENT_CARD_EDIT.name())) {
            btnNext.setText("确定");
        }else {
            btnNext.setText("下一步");
        }
        // The field is not filled from any extra here.
        etNum = (EditText) this.findViewById(R.id.etNum);
        ibAdd = (ImageButton) this.findViewById(R.id.btn_add);
        ibAdd.setOnClickListener(this);
        ibSub = (ImageButton) this.findViewById(R.id.btn_sub);
        ibSub.setOnClickListener(this);
    }

    public void next(View view){
        String action = this.getIntent().getAction();
        if(TextUtils.equals(action, RequestAction.PATIENT_CARD_EDIT.name())) {
            this.setResult(Activity.RESULT_OK, new Intent().putExtra("text", etNum.getText().toString()));
            this.finish();
        }else {
            Intent it = new Intent(this, ActStepEnd.class);
            it.putExtra("patientId", this.getIntent().getStringExtra("patientId"));
            it.putExtra("relationShip", this.getIntent().getStringExtra("relationShip"));
            it.putExtra("sex", this.getIntent().getStringExtra("sex"));
            it.putExtra("age", this.getIntent().getStringExtra("age"));
            it.putExtra("hight", this.getIntent().getStringExtra("hight"));
            // Taken from the field as typed, with no numeric check, and sent on as the weight in
            // the final request.
            it.putExtra("weight", etNum.getText().toString());
            it.setAction(this.getIntent().getAction());
            this.startActivityForResult(it, RequestCode.requeststep.getCode());
        }
    }

    @Override
    public void onClick(View view){
        String num = etNum.getText().toString();
        // Any entry that is empty, not all digits or longer than nine digits is treated as 0. Nine
        // digits at most means 999999999 plus one, which is 1000000000, still fits an int.
        if(!num.matches("\\d{1,9}")){
            num = "0";
        }
        if(view.getId() == R.id.btn_add){
            etNum.setText(String.valueOf(Integer.valueOf(num) + 1));
        }
        if(view.getId() == R.id.btn_sub){
            // From 2, minus gives 1; from 1 it would give 0, so the text is left as it is.
            int sub = Integer.valueOf(num) - 1;
            if (sub > 0) {
                etNum.setText(String.valueOf(sub));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This code arrives when ActStepEnd finished after a successful save; the screen then
        // closes with RESULT_OK as well.
        if(resultCode == Activity.RESULT_OK && requestCode == RequestCode.requeststep.getCode()){
            this.setResult(Activity.RESULT_OK);
            this.finish();
        }
    }
}
