/*
 * Displays a read-only profile of the Patient passed as the Serializable "patient" extra. onCreate
 * binds the text views, shows the bottom view when the "type" extra is "1", and fills each field,
 * turning coded answers into Chinese labels. The right button ("血糖记录") reads the same extra again
 * and opens ActBloodRecordPie with it. With no patient extra, the views keep their layout text and
 * no top label is set here.
 */
package com.company.ydxty.ui.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.model.Option;
import com.company.ydxty.model.Patient;
import com.company.ydxty.util.OptionUtil;

/**
 * 
 * 功能： 个人基本资料
 *
 */
@SuppressLint("NewApi")
public class ActPatientBaseInfo extends BaseActivity{

	private TextView tvName;
	private TextView tvAge;
	private TextView tvSex;
	private TextView tvhight;
	private TextView tvWeight;
	private TextView tvRelationship;
	/**
	 * Answer fields: req5 shows a diabetes type, req8 a joined list of option labels, and the
	 * others yes/no/unknown answers.
	 */
	private TextView tvReq1,tvReq2,tvReq3,tvReq4,tvReq5,tvReq6,tvReq7,tvReq8,tvReq9;

	@Override
	public void doClickLeftBtn(View v) {
		finish();
	}

	@Override
	public void doClickRightBtn(View v) {
		// Reads the extra again instead of keeping a field. If the extra is absent, null is put
		// into the new intent.
		Patient patient = (Patient) getIntent().getSerializableExtra("patient");
		Intent intent = new Intent(this, ActBloodRecordPie.class);
		intent.putExtra("patient",patient);
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_patient_base_info);
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
		super.setRightButtonText("血糖记录");

		tvReq1 = (TextView) findViewById(R.id.tv_req1);
		tvReq2 = (TextView) findViewById(R.id.tv_req2);
		tvReq3 = (TextView) findViewById(R.id.tv_req3);
		tvReq4 = (TextView) findViewById(R.id.tv_req4);
		tvReq5 = (TextView) findViewById(R.id.tv_req5);
		tvReq6 = (TextView) findViewById(R.id.tv_req6);
		tvReq7 = (TextView) findViewById(R.id.tv_req7);
		tvReq8 = (TextView) findViewById(R.id.tv_req8);
		tvReq9 = (TextView) findViewById(R.id.tv_req9);
		tvRelationship = (TextView) findViewById(R.id.tv_relationship);
		tvWeight = (TextView) findViewById(R.id.tv_weight);
		tvhight = (TextView) findViewById(R.id.tv_hight);
		tvAge = (TextView) findViewById(R.id.tv_age);
		tvSex = (TextView) findViewById(R.id.tv_sex);
		tvName = (TextView) findViewById(R.id.tv_name);

		// A missing or different "type" value leaves the bottom view with its layout visibility.
		if("1".equals(getIntent().getStringExtra("type"))){
			findViewById(R.id.bottom).setVisibility(View.VISIBLE);
		}

		Patient patient = (Patient) getIntent().getSerializableExtra("patient");

		if(patient != null){
			// Writes the id to standard output.
			System.out.println("patientId = "+patient.getId());

			super.setTopLabel(patient.getName()+"的基本资料");

			tvName.setText(patient.getName());
			tvAge.setText(patient.getAge());
			tvhight.setText(patient.getFhight());
			tvWeight.setText(patient.getFweithg());
			tvRelationship.setText(patient.getRelationship());
			// The health problems' labels, joined with "，"; none leaves the layout text.
			StringBuilder req8 = new StringBuilder();
			for (Option option : OptionUtil.getReq8Result(patient.getReq8())) {
				// The separator is added only when the builder already has text. For labels A and
				// B the builder goes "" → "A" → "A，B", with no leading comma.
				req8.append(req8.length() > 0 ? "，" : "").append(option.getLabel());
			}
			if (req8.length() > 0) {
				tvReq8.setText(req8);
			}

			// Only "0" shows 女; "1", null or any other value shows 男.
			if(TextUtils.equals(patient.getSex(),"0")){
				tvSex.setText("女");
			}else{
				tvSex.setText("男");
			}

			// The same mapping is used for req1–4, req6, req7 and req9: "1" is 是, "2" is 否, and
			// anything else, null included, is 不知道.
			if(TextUtils.equals(patient.getReq1(),"1")){
				tvReq1.setText("是");
			}else if(TextUtils.equals(patient.getReq1(),"2")){
				tvReq1.setText("否");
			}else{
				tvReq1.setText("不知道");
			}

			if(TextUtils.equals(patient.getReq2(),"1")){
				tvReq2.setText("是");
			}else if(TextUtils.equals(patient.getReq2(),"2")){
				tvReq2.setText("否");
			}else{
				tvReq2.setText("不知道");
			}
			if(TextUtils.equals(patient.getReq3(),"1")){
				tvReq3.setText("是");
			}else if(TextUtils.equals(patient.getReq3(),"2")){
				tvReq3.setText("否");
			}else{
				tvReq3.setText("不知道");
			}
			if(TextUtils.equals(patient.getReq4(),"1")){
				tvReq4.setText("是");
			}else if(TextUtils.equals(patient.getReq4(),"2")){
				tvReq4.setText("否");
			}else{
				tvReq4.setText("不知道");
			}

			//糖尿病类型
			if(TextUtils.equals(patient.getReq5(),"1")){
				tvReq5.setText("I型糖尿病");
			}else if(TextUtils.equals(patient.getReq5(),"2")){
				tvReq5.setText("II型糖尿病");
			}
			else if(TextUtils.equals(patient.getReq5(),"3")){
				tvReq5.setText("妊娠型糖尿病");
			}
			else if(TextUtils.equals(patient.getReq5(),"4")){
				tvReq5.setText("其他类型糖尿病");
			}else{
				// Any code outside "1"–"4", null included, is shown as not diabetic.
				tvReq5.setText("非糖尿病");
			}

			if(TextUtils.equals(patient.getReq6(),"1")){
				tvReq6.setText("是");
			}else if(TextUtils.equals(patient.getReq6(),"2")){
				tvReq6.setText("否");
			}else{
				tvReq6.setText("不知道");
			}
			if(TextUtils.equals(patient.getReq7(),"1")){
				tvReq7.setText("是");
			}else if(TextUtils.equals(patient.getReq7(),"2")){
				tvReq7.setText("否");
			}else{
				tvReq7.setText("不知道");
			}
			// req9 uses the yes/no mapping; req8 was already handled by the join above.
			if(TextUtils.equals(patient.getReq9(),"1")){
				tvReq9.setText("是");
			}else if(TextUtils.equals(patient.getReq9(),"2")){
				tvReq9.setText("否");
			}else{
				tvReq9.setText("不知道");
			}
		}
	}
}
