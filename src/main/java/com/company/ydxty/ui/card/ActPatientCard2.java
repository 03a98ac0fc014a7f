/*
 * Shows one patient's health record and lets the user edit and save it. onCreate binds the views
 * and sends a GetPatientInfoReq through HttpTask; the XML reply fills the text views and the
 * Option and String fields. When the device is primary, each edit button opens an input or picker
 * activity, and onActivityResult writes the returned value back into the same fields and views.
 * The save button calls update, which builds an UpdatePatientInfoReq from those fields and views
 * and sends it through the same HttpTask. handleResponse parses the reply the same way for both
 * request types, and on a success code it closes the screen only when the reply is an
 * UpdatePatientInfoRes.
 */
package com.company.ydxty.ui.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.TextView;

import com.company.ydxty.AsyncReqTask;
import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.enums.RequestAction;
import com.company.ydxty.enums.RequestCode;
import com.company.ydxty.http.HttpResponseCode;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;
import com.company.ydxty.http.domain.GetPatientInfoReq;
import com.company.ydxty.http.domain.UpdatePatientInfoReq;
import com.company.ydxty.http.domain.UpdatePatientInfoRes;
import com.company.ydxty.model.Device;
import com.company.ydxty.model.Option;
import com.company.ydxty.ui.patient.ActInput;
import com.company.ydxty.ui.patient.ActMultiOptions;
import com.company.ydxty.ui.patient.ActRadioOptions;
import com.company.ydxty.util.LogUtil;
import com.company.ydxty.util.OptionUtil;
import com.company.ydxty.util.PreferenceConstants;
import com.company.ydxty.util.PreferenceUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class ActPatientCard2 extends BaseActivity implements View.OnClickListener {
	private TextView tvReq1;
	private TextView tvReq2;
	private TextView tvReq3;
	private TextView tvReq4;
	private TextView tvReq5;
	private TextView tvReq8;
	private TextView tvReqDescription1;
	private TextView tvReqDescription2;
	private TextView tvReqDescription3;
	private TextView tvReqDescription4;
	
	private TextView tvRelationship;
	private TextView tvWeight;
	private TextView tvHight;
	private TextView tvAge;
	private TextView tvSex;
	private TextView tvName;
	private TextView tvMobile;
	
	
	/**
	 * One field per single-choice question, holding the Option last set by the load reply or by
	 * its picker. Its value is what update sends, and it also goes to the picker as the current
	 * selection. It stays null until one of those sets it, and update then skips that question.
	 */
	private Option req1Result;
	private Option req2Result;
	private Option req3Result;
	private Option req4Result;
	private Option req5Result;
	/**
	 * Starts as an empty list, so with nothing loaded or picked update sends "0" and the
	 * multi-choice picker gets an empty list. The parser or the picker replaces the whole list
	 * rather than adding to it.
	 */
	private ArrayList<Option> req8Result = new ArrayList<Option>();
	
	
	/**
	 * Free-text answers from the loaded record or from ActInput; update sends only the ones that
	 * are non-empty.
	 */
	private String description1Result;
	private String description2Result;
	private String description3Result;
	private String description4Result;
	
	private Option sexResult;

	/**
	 * Read from the "device" intent extra. It supplies the patient id for both requests and,
	 * through isPrimary, decides whether the screen can be edited. When it is null, no id is set
	 * on either request and no edit button is wired.
	 */
	private Device device;
	private String weight;
	private String hight;

	/**
	 * Closes without sending anything, so edits held only in the fields and views are dropped.
	 */
	public void doClickLeftBtn(View v) {
		finish();
	}

	/**
	 * The right button gets its "保存" label only for a primary device in onCreate.
	 */
	public void doClickRightBtn(View v) {
		update();
	}

	/**
	 * Mixes two sources: choice answers and descriptions come from the fields, while name, age,
	 * mobile and relationship are read straight from their text views. Whatever those views show,
	 * including an empty string, is sent. The reply goes to HttpTask.handleResponse, which closes
	 * the screen on success.
	 */
	public void update() {
		UpdatePatientInfoReq req = new UpdatePatientInfoReq();

		if (device != null) {
			req.setId(device.getPatientId());
		}

		// This screen always sends patient type "2".
		req.setPatientType("2");
		// sexResult comes only from the sex tag of the loaded record or from the sex picker; without
		// either, no sex is sent.
		if (sexResult != null) {
			req.setSex(sexResult.getValue());
		}
		// Read from the views because the load reply and the text inputs write only to these views
		// and keep no separate field.
		req.setAge(tvAge.getText().toString());
		req.setPmobile(tvMobile.getText().toString());
		// hight and weight hold the bare number, or null when never loaded or picked; the text
		// views show it with the "cm" and "kg" suffix, so the views are not read here.
		req.setFhight(hight);
		req.setFweithg(weight);
		req.setRelationship(tvRelationship.getText().toString());
		req.setName(tvName.getText().toString());
		
		if (req1Result != null) {
			req.setReq1(req1Result.getValue());
		}

		if (req2Result != null) {
			req.setReq2(req2Result.getValue());
		}

		if (req3Result != null) {
			req.setReq3(req3Result.getValue());
		}

		if (req4Result != null) {
			req.setReq4(req4Result.getValue());
		}

		if (req5Result != null) {
			req.setReq5(req5Result.getValue());
		}

		if (!TextUtils.isEmpty(description1Result)) {
			req.setReqDescription1(description1Result);
		}

		if (!TextUtils.isEmpty(description2Result)) {
			req.setReqDescription2(description2Result);
		}

		if (!TextUtils.isEmpty(description3Result)) {
			req.setReqDescription3(description3Result);
		}

		if (!TextUtils.isEmpty(description4Result)) {
			req.setReqDescription4(description4Result);
		}
		
		// req8 is sent as the sum of the selected option values
		int totalReq8 = 0;
		LogUtil.logd(this.getClass(), "size == "+req8Result.size());
		for(Option option : req8Result){
			totalReq8 += Integer.valueOf(option.getValue());
		}
		
		req.setReq8(String.valueOf(totalReq8));
		
		// The update request goes through the same task type as the load, and doRequest tells them
		// apart by request class.
		HttpTask task = new HttpTask();
		task.execute(req);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views must be bound before the load request below is sent, because the reply writes
		// into them.
		super.setContentView(R.layout.act_patient_info2);
		super.setTopLabel("健康记录");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);

		device = (Device) getIntent().getSerializableExtra("device");
		
		tvReq1 = (TextView)findViewById(R.id.tv_req1);
		tvReq2 = (TextView)findViewById(R.id.tv_req2);
		tvReq3 = (TextView)findViewById(R.id.tv_req3);
		tvReq4 = (TextView)findViewById(R.id.tv_req4);
		tvReq5 = (TextView)findViewById(R.id.tv_req5);
		tvReq8 = (TextView)findViewById(R.id.tv_req8);
		
		tvReqDescription1 = (TextView)findViewById(R.id.tv_req_description1);
		tvReqDescription2 = (TextView)findViewById(R.id.tv_req_description2);
		tvReqDescription3 = (TextView)findViewById(R.id.tv_req_description3);
		tvReqDescription4 = (TextView)findViewById(R.id.tv_req_description4);
		
		
		tvRelationship = (TextView) findViewById(R.id.tv_relationship);
		tvWeight = (TextView) findViewById(R.id.tv_weight);
		tvHight = (TextView) findViewById(R.id.tv_hight);
		tvAge = (TextView) findViewById(R.id.tv_age);
		tvSex = (TextView) findViewById(R.id.tv_sex);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvMobile = (TextView) findViewById(R.id.tv_mobile);

		// Only a primary device gets click listeners and a save button. Otherwise the screen shows
		// the loaded record and nothing more.
		if (device != null && device.isPrimary()) {
			findViewById(R.id.btn_relationship).setOnClickListener(this);
			findViewById(R.id.btn_age).setOnClickListener(this);
			findViewById(R.id.btn_weight).setOnClickListener(this);
			findViewById(R.id.btn_hight).setOnClickListener(this);
			findViewById(R.id.btn_hight).setOnClickListener(this);
			findViewById(R.id.btn_sex).setOnClickListener(this);
			findViewById(R.id.btn_name).setOnClickListener(this);
			findViewById(R.id.btn_mobile).setOnClickListener(this);
			
			findViewById(R.id.btn_req01).setOnClickListener(this);
			findViewById(R.id.btn_req02).setOnClickListener(this);
			findViewById(R.id.btn_req03).setOnClickListener(this);
			findViewById(R.id.btn_req04).setOnClickListener(this);
			findViewById(R.id.btn_req05).setOnClickListener(this);
			findViewById(R.id.btn_req08).setOnClickListener(this);
			
			findViewById(R.id.btn_req_description1).setOnClickListener(this);
			findViewById(R.id.btn_req_description2).setOnClickListener(this);
			findViewById(R.id.btn_req_description3).setOnClickListener(this);
			findViewById(R.id.btn_req_description4).setOnClickListener(this);
			

			// Prefills the mobile number with the stored account. A "mobile" tag in the load reply
			// overwrites it later.
			tvMobile.setText(PreferenceUtils.getPrefString(this, PreferenceConstants.USER_ACCOUNT, ""));
			super.setRightButtonText("保存");
		}

		// The load is sent last, after every view exists. Without a device the request carries no
		// patient id.
		GetPatientInfoReq req = new GetPatientInfoReq();
		if (device != null) {
			req.setPatientId(device.getPatientId());
		}
		HttpTask task = new HttpTask();
		task.execute(req);
	}

	/**
	 * Every block checks RESULT_OK and its own request code, so a cancelled picker changes
	 * nothing. Text results go straight into views, while option results are stored in fields and
	 * their labels shown. With RESULT_OK the returned Intent is dereferenced without a null check.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK
				&& requestCode == RequestCode.requestname.getCode()) {
			String text = data.getStringExtra("text");
			tvName.setText(text);
		}

		if (resultCode == Activity.RESULT_OK
				&& requestCode == RequestCode.requestmobile.getCode()) {
			String text = data.getStringExtra("text");
			tvMobile.setText(text);
		}

		if (resultCode == Activity.RESULT_OK
				&& requestCode == RequestCode.requestrelationship.getCode()) {
			String text = data.getStringExtra("text");
			tvRelationship.setText(text);
		}

		if (resultCode == Activity.RESULT_OK
				&& requestCode == RequestCode.requestweight.getCode()) {
			// Stored bare and shown with a suffix. For example, "60" displays as "60kg", and
			// update sends "60".
			weight = data.getStringExtra("text");
			tvWeight.setText(weight + "kg");
		}

		if (resultCode == Activity.RESULT_OK
				&& requestCode == RequestCode.requesthigh.getCode()) {
			hight = data.getStringExtra("text");
			tvHight.setText(hight + "cm");
		}

		if (resultCode == Activity.RESULT_OK
				&& requestCode == RequestCode.requestsex.getCode()) {
			// If the "option" extra is missing, the field becomes null and update sends no sex,
			// while the view keeps its old label.
			sexResult = (Option) data.getSerializableExtra("option");
			if (sexResult != null) {
				tvSex.setText(sexResult.getLabel());
			}
		}

		if (resultCode == Activity.RESULT_OK
				&& requestCode == RequestCode.requestage.getCode()) {
			String text = data.getStringExtra("text");
			tvAge.setText(text);
		}

		
		if (resultCode  == Activity.RESULT_OK
				&& requestCode  == RequestCode.requestreq1.getCode()){
			req1Result = (Option) data.getSerializableExtra("option");
			if (req1Result != null) {
				tvReq1.setText(req1Result.getLabel());
			}
		}
		
		if (resultCode  == Activity.RESULT_OK
				&& requestCode  == RequestCode.requestreq2.getCode()){
			req2Result = (Option) data.getSerializableExtra("option");
			if (req2Result != null) {
				tvReq2.setText(req2Result.getLabel());
			}
		}
		
		if (resultCode  == Activity.RESULT_OK
				&& requestCode  == RequestCode.requestreq3.getCode()){
			req3Result = (Option) data.getSerializableExtra("option");
			if (req3Result != null) {
				tvReq3.setText(req3Result.getLabel());
			}
		}
		
		if (resultCode  == Activity.RESULT_OK
				&& requestCode  == RequestCode.requestreq4.getCode()){
			req4Result = (Option) data.getSerializableExtra("option");
			if (req4Result != null) {
				tvReq4.setText(req4Result.getLabel());
			}
		}
		
		if (resultCode  == Activity.RESULT_OK
				&& requestCode  == RequestCode.requestreq5.getCode()){
			req5Result = (Option) data.getSerializableExtra("option");
			if (req5Result != null) {
				tvReq5.setText(req5Result.getLabel());
			}
		}
		
		if (resultCode  == Activity.RESULT_OK
				&& requestCode  == RequestCode.requestreq8.getCode()){
			// The multi-choice picker returns its list under "results", the same key it was given.
			// An empty or missing list still replaces the field but returns before the view is
			// touched. No later block could match this request code anyway.
			req8Result = (ArrayList<Option>) data.getSerializableExtra("results");
			if (req8Result == null || req8Result.isEmpty()) {
				return;
			}
			
			// Labels are joined with a full-width comma and no trailing separator, e.g. labels A
			// and B give "A，B".
			StringBuffer sb = new StringBuffer();
			for(int i = 0; i < req8Result.size(); i++){
				Option option = req8Result.get(i);
				sb.append(option.getLabel());
				if(i != req8Result.size()-1){
					sb.append("，");
				}
			}
			tvReq8.setText(sb.toString());
		}
		
		if (resultCode  == Activity.RESULT_OK
				&& requestCode  == RequestCode.requestdescription1.getCode()){
			// An empty result is still stored, so update then skips this description, but the view
			// keeps its earlier text.
			description1Result = data.getStringExtra("text");
			if(!TextUtils.isEmpty(description1Result)){
				tvReqDescription1.setText(description1Result);
			}
		}
		
		if (resultCode  == Activity.RESULT_OK
				&& requestCode  == RequestCode.requestdescription2.getCode()){
			description2Result = data.getStringExtra("text");
			if(!TextUtils.isEmpty(description2Result)){
				tvReqDescription2.setText(description2Result);
			}
		}
		
		if (resultCode  == Activity.RESULT_OK
				&& requestCode  == RequestCode.requestdescription3.getCode()){
			description3Result = data.getStringExtra("text");
			if(!TextUtils.isEmpty(description3Result)){
				tvReqDescription3.setText(description3Result);
			}
		}
		
		if (resultCode  == Activity.RESULT_OK
				&& requestCode  == RequestCode.requestdescription4.getCode()){
			description4Result = data.getStringExtra("text");
			if(!TextUtils.isEmpty(description4Result)){
				tvReqDescription4.setText(description4Result);
			}
		}
		
	
	}

	/**
	 * Each button opens an editor that receives its title and current value. Each uses its own
	 * request code, which onActivityResult matches to route the answer back.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_name) {
			Intent intent = new Intent(this, ActInput.class);
			intent.putExtra("title", "请输入姓名");
			intent.putExtra("result", tvName.getText().toString());
			startActivityForResult(intent, RequestCode.requestname.getCode());
		}

		if (v.getId() == R.id.btn_mobile) {
			Intent intent = new Intent(this, ActInput.class);
			intent.putExtra("title", "请输入手机号码");
			intent.putExtra("result", tvMobile.getText().toString());
			startActivityForResult(intent, RequestCode.requestmobile.getCode());
		}

		if (v.getId() == R.id.btn_age) {
			// The age editor receives the text currently shown under "age".
			Intent intent = new Intent(this, ActStepBirthday.class);
			intent.setAction(RequestAction.PATIENT_CARD_EDIT.name());
			intent.putExtra("age", tvAge.getText().toString());
			LogUtil.logd(this.getClass(), "age = "+tvAge.getText().toString());
			startActivityForResult(intent, RequestCode.requestage.getCode());
		}

		if (v.getId() == R.id.btn_relationship) {
			// Unlike the other step screens, this one receives the PATIENT_CARD_UPDATE action and
			// no current value.
			Intent intent = new Intent(this, ActStepRelationship.class);
			intent.setAction(RequestAction.PATIENT_CARD_UPDATE.name());
			startActivityForResult(intent,
					RequestCode.requestrelationship.getCode());
		}

		if (v.getId() == R.id.btn_weight) {
			Intent intent = new Intent(this, ActStepWeight.class);
			intent.setAction(RequestAction.PATIENT_CARD_EDIT.name());
			startActivityForResult(intent, RequestCode.requestweight.getCode());
		}

		if (v.getId() == R.id.btn_hight) {
			Intent intent = new Intent(this, ActStepHight.class);
			intent.setAction(RequestAction.PATIENT_CARD_EDIT.name());
			startActivityForResult(intent, RequestCode.requesthigh.getCode());
		}

		if (v.getId() == R.id.btn_sex) {
			// The current selection goes under "result" and is null until the load reply or an
			// earlier pick sets it.
			Intent intent = new Intent(this, ActRadioOptions.class);
			intent.putExtra("options", OptionUtil.getSexOptions());
			intent.putExtra("result", sexResult);
			intent.putExtra("title", "是男是女？");
			startActivityForResult(intent, RequestCode.requestsex.getCode());
		}
		
		if (v.getId() == R.id.btn_req01) {
			Intent intent = new Intent(this, ActRadioOptions.class);
			intent.putExtra("options", OptionUtil.getYesOrNoOptions());
			intent.putExtra("result", req1Result);
			intent.putExtra("title", "每日情绪是否稳定？");
			startActivityForResult(intent, RequestCode.requestreq1.getCode());
		}
		
		if (v.getId() == R.id.btn_req02) {
			Intent intent = new Intent(this, ActRadioOptions.class);
			intent.putExtra("options", OptionUtil.getYesOrNoOptions());
			intent.putExtra("result", req2Result);
			intent.putExtra("title", "每日睡眠是否达到6-8小时？");
			startActivityForResult(intent, RequestCode.requestreq2.getCode());
		}
		
		if (v.getId() == R.id.btn_req03) {
			Intent intent = new Intent(this, ActRadioOptions.class);
			intent.putExtra("options", OptionUtil.getYesOrNoOptions());
			intent.putExtra("result", req3Result);
			intent.putExtra("title", "每日运动是否达到30分钟？");
			startActivityForResult(intent, RequestCode.requestreq3.getCode());
		}
		
		if (v.getId() == R.id.btn_req04) {
			Intent intent = new Intent(this, ActRadioOptions.class);
			intent.putExtra("options", OptionUtil.getYesOrNoOptions());
			intent.putExtra("result", req4Result);
			intent.putExtra("title", "是否坚持糖尿病健康饮食？");
			startActivityForResult(intent, RequestCode.requestreq4.getCode());
		}
		
		if (v.getId() == R.id.btn_req05) {
			Intent intent = new Intent(this, ActRadioOptions.class);
			intent.putExtra("options", OptionUtil.getSmokeOptions());
			intent.putExtra("result", req5Result);
			intent.putExtra("title", "是否抽烟？");
			startActivityForResult(intent, RequestCode.requestreq5.getCode());
		}
		
		if (v.getId() == R.id.btn_req08) {
			// The current selection list goes under "results", the same key under which
			// onActivityResult reads the answer.
			Intent intent = new Intent(this, ActMultiOptions.class);
			intent.putExtra("options", OptionUtil.getProOptions());
			intent.putExtra("results", req8Result);
			intent.putExtra("title", "是否有以下健康问题？");
			startActivityForResult(intent, RequestCode.requestreq8.getCode());
		}
		
		if (v.getId() == R.id.btn_req_description1) {
			Intent intent = new Intent(this, ActInput.class);
			intent.putExtra("result", description1Result);
			intent.putExtra("title", "疾病最初是如何引起的？");
			startActivityForResult(intent, RequestCode.requestdescription1.getCode());
		}
		
		if (v.getId() == R.id.btn_req_description2) {
			Intent intent = new Intent(this, ActInput.class);
			intent.putExtra("result", description2Result);
			intent.putExtra("title", "现在的主要症状是什么？");
			startActivityForResult(intent, RequestCode.requestdescription2.getCode());
		}
		
		if (v.getId() == R.id.btn_req_description3) {
			Intent intent = new Intent(this, ActInput.class);
			intent.putExtra("result", description3Result);
			intent.putExtra("title", "是否长期用过激素或者消炎药？");
			startActivityForResult(intent, RequestCode.requestdescription3.getCode());
		}
		
		if (v.getId() == R.id.btn_req_description4) {
			Intent intent = new Intent(this, ActInput.class);
			intent.putExtra("result", description4Result);
			intent.putExtra("title", "还有没有其他不舒服？");
			startActivityForResult(intent, RequestCode.requestdescription4.getCode());
		}
	}

	/**
	 * One task type serves both requests. It shows the loading dialog before the request runs and
	 * hides it when the reply is handled.
	 */
	private class HttpTask extends AsyncReqTask {
		protected void onPreExecute() {
			super.onPreExecute();
			ActPatientCard2.this.showLoadingDialog();
		}

		@Override
		protected BaseRes doRequest(BaseReq request) {
			// Every request that is not a GetPatientInfoReq is cast to UpdatePatientInfoReq, so
			// only these two request types can be passed to execute.
			if (request instanceof GetPatientInfoReq) {
				return ContentProvider.getInstance(
						ActPatientCard2.this.getApplicationContext())
						.getPatientInfo((GetPatientInfoReq) request);
			}
			return ContentProvider.getInstance(
					ActPatientCard2.this.getApplicationContext())
					.updatePatientInfo((UpdatePatientInfoReq) request);
		}

		@Override
		protected void handleResponse(BaseRes response) {
			// The dialog is dismissed before any branch, so it is hidden on error codes and parse
			// failures too.
			ActPatientCard2.this.dismissLoadingDialog();

			// The three network error codes share one message; the system error code gets its own
			// message, and every other code goes to XML parsing.
			if (HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(response.getCode())) {
				ActPatientCard2.this.makeText("网络不给力");
			} else if (HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(response.getCode())) {
				ActPatientCard2.this.makeText("网络不给力");
			} else if (HttpResponseCode.HTTP_EXCEPTION.equals(response.getCode())) {
				ActPatientCard2.this.makeText("网络不给力");
			} else if (HttpResponseCode.SYSTEM_EXCEPTION.equals(response.getCode())) {
				ActPatientCard2.this.makeText("系统异常");
			} else {
				try {
					// Each recognised tag carries its value in its first attribute, read with
					// getAttributeValue(0), so the value must be the first attribute of the tag.
					String xml = response.getXml();
					InputStream in = new ByteArrayInputStream(xml.getBytes());
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(in, "UTF-8");
					int eventType = parser.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							// The "resp" root tag carries no value and is skipped.
							if ("resp".equals(parser.getName())) {
								;
							} else if ("code".equals(parser.getName())) {
								// The code and desc tags overwrite the response's own fields.
								// After the loop, these decide between success and the error
								// message.
								response.setCode(parser.getAttributeValue(0));
								// This advance plus the one at the bottom of the loop steps past
								// the event right after a matched tag, e.g. the END_TAG of an
								// empty element.
								eventType = parser.next();
							} else if ("desc".equals(parser.getName())) {
								response.setDesc(parser.getAttributeValue(0));
								eventType = parser.next();
							} else if ("name".equals(parser.getName())) {
								tvName.setText(parser.getAttributeValue(0));
								eventType = parser.next();
							} else if ("sex".equals(parser.getName())) {
								// "0" shows 女 and "1" shows 男. Any other value leaves the label
								// null and the view unchanged, but the raw value is still stored,
								// so update sends it back unchanged.
								String sexResultInt = parser
										.getAttributeValue(0);
								sexResult = new Option();
								if (TextUtils.equals(sexResultInt, "0")) {
									tvSex.setText("女");
									sexResult.setLabel("女");
								} else if (TextUtils.equals(sexResultInt, "1")) {
									tvSex.setText("男");
									sexResult.setLabel("男");
								}

								sexResult.setValue(sexResultInt);
								sexResult.setChecked(true);
								eventType = parser.next();
							} else if ("age".equals(parser.getName())) {
								tvAge.setText(parser.getAttributeValue(0));
								eventType = parser.next();
							} else if ("mobile".equals(parser.getName())) {
								tvMobile.setText(parser.getAttributeValue(0));
								eventType = parser.next();
							} else if ("relationship"
									.equals(parser.getName())) {
								tvRelationship.setText(parser
										.getAttributeValue(0));
								eventType = parser.next();
							} else if ("fhight".equals(parser.getName())) {
								hight = parser.getAttributeValue(0);
								if (!TextUtils.isEmpty(hight)) {
									tvHight.setText(hight + "cm");
								}
								eventType = parser.next();
							} else if ("fweithg".equals(parser.getName())) {
								weight = parser.getAttributeValue(0);
								if (!TextUtils.isEmpty(weight)) {
									tvWeight.setText(weight + "kg");
								}
								eventType = parser.next();
							} else if("req1".equals(parser.getName())){
								String req1ResultInt = parser
										.getAttributeValue(0);
								req1Result = new Option();
								// "1" maps to 是 and "2" to 否. Anything else, including an empty
								// attribute, shows 不知道 while keeping the raw value. req2 to req4
								// follow the same mapping.
								if (TextUtils.equals(req1ResultInt, "1")) {
									tvReq1.setText("是");
									req1Result.setLabel("是");
								} else if (TextUtils.equals(req1ResultInt, "2")) {
									tvReq1.setText("否");
									req1Result.setLabel("否");
								}else{
									tvReq1.setText("不知道");
									req1Result.setLabel("不知道");
								}
								
								req1Result.setValue(req1ResultInt);
								req1Result.setChecked(true);
								eventType = parser.next();
							} else if("req2".equals(parser.getName())){
								String req2ResultInt = parser
										.getAttributeValue(0);
								req2Result = new Option();
								if (TextUtils.equals(req2ResultInt, "1")) {
									tvReq2.setText("是");
									req2Result.setLabel("是");
								} else if (TextUtils.equals(req2ResultInt, "2")) {
									tvReq2.setText("否");
									req2Result.setLabel("否");
								}else{
									tvReq2.setText("不知道");
									req2Result.setLabel("不知道");
								}
								
								req2Result.setValue(req2ResultInt);
								req2Result.setChecked(true);
								eventType = parser.next();
							} else if("req3".equals(parser.getName())){
								String req3ResultInt = parser
										.getAttributeValue(0);
								req3Result = new Option();
								
								if (TextUtils.equals(req3ResultInt, "1")) {
									tvReq3.setText("是");
									req3Result.setLabel("是");
								} else if (TextUtils.equals(req3ResultInt, "2")) {
									tvReq3.setText("否");
									req3Result.setLabel("否");
								}else{
									tvReq3.setText("不知道");
									req3Result.setLabel("不知道");
								}
								
								req3Result.setValue(req3ResultInt);
								req3Result.setChecked(true);
								eventType = parser.next();
							} else if("req4".equals(parser.getName())){
								String req4ResultInt = parser
										.getAttributeValue(0);
								req4Result = new Option();
								
								if (TextUtils.equals(req4ResultInt, "1")) {
									tvReq4.setText("是");
									req4Result.setLabel("是");
								} else if (TextUtils.equals(req4ResultInt, "2")) {
									tvReq4.setText("否");
									req4Result.setLabel("否");
								}else{
									tvReq4.setText("不知道");
									req4Result.setLabel("不知道");
								}
								
								req4Result.setValue(req4ResultInt);
								req4Result.setChecked(true);
								eventType = parser.next();
							} else if("req5".equals(parser.getName())){
								String req5ResultInt = parser
										.getAttributeValue(0);
								req5Result = new Option();
								// Values "1" to "4" map to the four smoking ranges. Any other
								// value leaves the label null and the view unchanged, but the
								// value is still kept for update.
								if (TextUtils.equals(req5ResultInt, "1")) {
									tvReq5.setText("每天抽烟5根以下");
									req5Result.setLabel("每天抽烟5根以下");
								} else if (TextUtils.equals(req5ResultInt, "2")) {
									tvReq5.setText("每天抽烟5-10根");
									req5Result.setLabel("每天抽烟5-10根");
								}else if (TextUtils.equals(req5ResultInt, "3")) {
									tvReq5.setText("每天抽烟10-20根");
									req5Result.setLabel("每天抽烟10-20根");
								}else if (TextUtils.equals(req5ResultInt, "4")) {
									tvReq5.setText("每天抽烟20根以上");
									req5Result.setLabel("每天抽烟20根以上");
								}
								
								req5Result.setValue(req5ResultInt);
								req5Result.setChecked(true);
								eventType = parser.next();
							} else if("req8".equals(parser.getName())){
								String req8ResultInt = parser
										.getAttributeValue(0);
								
								// OptionUtil turns the single attribute into the list of selected
								// options. When that list is empty, the view keeps its previous
								// text.
								req8Result = OptionUtil.getReq8Result(req8ResultInt);
								
								StringBuffer names = new StringBuffer();
								if (!req8Result.isEmpty()) {
									for (int i=0; i<req8Result.size();i++) {
										Option option = req8Result.get(i);
										names.append(option.getLabel());
										if(i != req8Result.size()-1){
											names.append("，");
										}
									}

									tvReq8.setText(names.toString());
								}
								
								eventType = parser.next();
							}  else if("reqDescription1".equals(parser.getName())){
								String reqDescription1 = parser
										.getAttributeValue(0);
								// Unlike the picker path, a loaded description is stored and shown
								// even when it is empty.
								description1Result = reqDescription1;
								tvReqDescription1.setText(reqDescription1);
								eventType = parser.next();
							}  else if("reqDescription2".equals(parser.getName())){
								String reqDescription2 = parser
										.getAttributeValue(0);
								description2Result = reqDescription2;
								tvReqDescription2.setText(reqDescription2);
								eventType = parser.next();
							}  else if("reqDescription3".equals(parser.getName())){
								String reqDescription3 = parser
										.getAttributeValue(0);
								description3Result = reqDescription3;
								tvReqDescription3.setText(reqDescription3);
								eventType = parser.next();
							}  else if("reqDescription4".equals(parser.getName())){
								String reqDescription4 = parser
										.getAttributeValue(0);
								description4Result = reqDescription4;
								tvReqDescription4.setText(reqDescription4);
								eventType = parser.next();
							}  	
							break;
						case XmlPullParser.END_TAG:
							if ("resp".equals(parser.getName())) {
							}
							break;
						default:
							break;
						}
						// The single advance that every iteration makes, whether or not a tag
						// matched.
						eventType = parser.next();
					}

					// On success an update reply shows "保存成功", returns RESULT_OK to the caller and
					// closes the screen, while a load reply just returns with the views filled.
					// Any other code shows the desc text from the reply.
					if (HttpResponseCode.SUCCESS.equals(response.getCode())) {
						if (response instanceof UpdatePatientInfoRes) {
							ActPatientCard2.this.makeText("保存成功");
							setResult(Activity.RESULT_OK);
							finish();
						}

						return;
					}

					ActPatientCard2.this.makeText(response.getDesc());
				} catch (Exception e) {
					LogUtil.loge(this.getClass(), "xml解析异常");
				}
			}
		}
	}
}
