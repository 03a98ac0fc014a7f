/*
 * Age step of the health card flow, also reused to edit a single value. With action
 * PATIENT_CARD_EDIT the button reads 确定 and next returns the typed age as extra "text" and closes.
 * Otherwise next opens ActStepHight with patientId, relationShip, sex and the new age, and passes
 * a RESULT_OK from later steps back to its caller. The plus and minus buttons change the number in
 * etNum by one, and minus never writes a value below 1.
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
 * 填写年龄界面
 */
public class ActStepBirthday extends BaseActivity implements View.OnClickListener {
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
        super.setContentView(R.layout.include_register_birthday);
        super.setTopLabel("填写年龄");
        super.setLeftButtonImage(R.drawable.zk_nav_back_selector);

        btnNext = (Button) this.findViewById(R.id.btn_next);
        String action = this.getIntent().getAction();
        if(TextUtils.equals(action, RequestAction.PATIENT_CARD_EDIT.name())) {
            btnNext.setText("确定");
        }else {
            btnNext.setText("下一步");
        }
        etNum = (EditText) this.findViewById(R.id.etNum);
        // Fills in the age when the caller passed a non-empty "age" extra, so editing starts from
        // the current value.
        if (!TextUtils.isEmpty(this.getIntent().getStringExtra("age"))) {
            etNum.setText(this.getIntent().getStringExtra("age"));
        }
        ibAdd = (ImageButton) this.findViewById(R.id.btn_add);
        ibAdd.setOnClickListener(this);
        ibSub = (ImageButton) this.findViewById(R.id.btn_sub);
        ibSub.setOnClickListener(this);
    }

    public void next(View view){
        String action = this.getIntent().getAction();
        if(TextUtils.equals(action, RequestAction.PATIENT_CARD_EDIT.name())) {
            // The raw text is returned as it is, even when empty; no number check is made here.
            this.setResult(Activity.RESULT_OK, new Intent().putExtra("text", etNum.getText().toString()));
            this.finish();
        }else {
            Intent it = new Intent(this, ActStepHight.class);
            it.putExtra("patientId", this.getIntent().getStringExtra("patientId"));
            it.putExtra("relationShip", this.getIntent().getStringExtra("relationShip"));
            it.putExtra("sex", this.getIntent().getStringExtra("sex"));
            // The age is read from the field at click time and added to the extras that later
            // steps pass on until ActStepEnd sends them.
            it.putExtra("age", etNum.getText().toString());
            it.setAction(this.getIntent().getAction());
            this.startActivityForResult(it, RequestCode.requeststep.getCode());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK && requestCode == RequestCode.requeststep.getCode()){
            this.setResult(Activity.RESULT_OK);
            this.finish();
        }
    }

    /**
     * Empty or non-numeric text in etNum counts as 0, so plus gives 1 and minus leaves it.
     */
    @Override
    public void onClick(View view){
        String num = etNum.getText().toString();
        // Nine digits at most always fits an int, so Integer.valueOf cannot overflow: 999999999
        // plus one gives 1000000000. Ten or more digits, for example 1234567890, fail the match
        // and count as 0.
        if(!num.matches("\\d{1,9}")){
            num = "0";
        }
        if(view.getId() == R.id.btn_add){
            etNum.setText(String.valueOf(Integer.valueOf(num) + 1));
        }
        if(view.getId() == R.id.btn_sub){
            int sub = Integer.valueOf(num) - 1;
            // Minus from 1 gives 0 and from 0 gives -1, and in both cases the text stays
            // unchanged.
            if (sub > 0) {
                etNum.setText(String.valueOf(sub));
            }
        }
    }
}
