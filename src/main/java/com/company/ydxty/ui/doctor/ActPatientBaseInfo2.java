/*
 * Displays a second profile layout for the Patient passed as the "patient" extra. It shows name,
 * age, height, weight and sex, four yes/no answers, a smoking amount for req5, the joined req8
 * option labels and four free-text descriptions. As in ActPatientBaseInfo, the bottom view appears
 * only when the "type" extra is "1". Here the right button does nothing, and without a patient the
 * views keep their layout text.
 */
package com.company.ydxty.ui.doctor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.model.Option;
import com.company.ydxty.model.Patient;
import com.company.ydxty.util.OptionUtil;

import java.util.ArrayList;

/**
 *
 * 功能： 个人基本资料
 *
 */
@SuppressLint("NewApi")
public class ActPatientBaseInfo2 extends BaseActivity{

	private TextView tvName;
	private TextView tvAge;
	private TextView tvSex;
	private TextView tvhight;
	private TextView tvWeight;
	private TextView tvReq1,tvReq2,tvReq3,tvReq4,tvReq5,tvReq8;
	/**
	 * Free-text answers; each keeps its layout text unless the patient supplies a non-empty value.
	 */
	private TextView tvReqDescription1,tvReqDescription2,tvReqDescription3,tvReqDescription4;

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
		super.setContentView(R.layout.act_patient_base_info2);
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);

		tvReq1 = (TextView) findViewById(R.id.tv_req1);
		tvReq2 = (TextView) findViewById(R.id.tv_req2);
		tvReq3 = (TextView) findViewById(R.id.tv_req3);
		tvReq4 = (TextView) findViewById(R.id.tv_req4);
		tvReq5 = (TextView) findViewById(R.id.tv_req5);
		tvReq8 = (TextView) findViewById(R.id.tv_req8);
		tvReqDescription1 = (TextView) findViewById(R.id.tv_req_description1);
		tvReqDescription2 = (TextView) findViewById(R.id.tv_req_description2);
		tvReqDescription3 = (TextView) findViewById(R.id.tv_req_description3);
		tvReqDescription4 = (TextView) findViewById(R.id.tv_req_description4);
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
			super.setTopLabel(patient.getName()+"的基本资料");

			tvName.setText(patient.getName());
			tvAge.setText(patient.getAge());
			tvhight.setText(patient.getFhight());
			tvWeight.setText(patient.getFweithg());

			// Only "0" shows 女; any other value, null included, shows 男.
			if(TextUtils.equals(patient.getSex(),"0")){
				tvSex.setText("女");
			}else{
				tvSex.setText("男");
			}

			// The same mapping holds for req1–4: "1" is 是, "2" is 否, and anything else, null
			// included, is 不知道.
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

			//平均每天抽烟根数
			if(TextUtils.equals(patient.getReq5(),"1")){
				tvReq5.setText("每天抽烟5根以下");
			}else if(TextUtils.equals(patient.getReq5(),"2")){
				tvReq5.setText("每天抽烟5-10根");
			}
			else if(TextUtils.equals(patient.getReq5(),"3")){
				tvReq5.setText("每天抽烟10-20根");
			}
			else if(TextUtils.equals(patient.getReq5(),"4")){
				// There is no fallback branch, so any other req5 code, null included, leaves the
				// layout's text in place.
				tvReq5.setText("每天抽烟20根以上");
			}


			//选中项的标签，以逗号连接
			ArrayList<Option> list = OptionUtil.getReq8Result(patient.getReq8());

			// The separator follows every label except the last, so three labels A, B, C give
			// "A，B，C". An empty list leaves tvReq8 unchanged.
			StringBuffer stringBuffer = new StringBuffer();
			if(!list.isEmpty()){
				for(int i=0;i<list.size();i++){
					Option option = list.get(i);
					stringBuffer.append(option.getLabel());
					if(i != list.size()-1){
						stringBuffer.append("，");
					}
				}

				tvReq8.setText(stringBuffer.toString());
			}

			// Null or empty descriptions are skipped, so the layout's placeholder stays.
			if(!TextUtils.isEmpty(patient.getReqDescription1())){
				tvReqDescription1.setText(patient.getReqDescription1());
			}

			if(!TextUtils.isEmpty(patient.getReqDescription2())){
				tvReqDescription2.setText(patient.getReqDescription2());
			}

			if(!TextUtils.isEmpty(patient.getReqDescription3())){
				tvReqDescription3.setText(patient.getReqDescription3());
			}

			if(!TextUtils.isEmpty(patient.getReqDescription4())){
				tvReqDescription4.setText(patient.getReqDescription4());
			}
		}
	}
}
