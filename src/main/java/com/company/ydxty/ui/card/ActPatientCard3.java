/*
 * Shows and edits a patient health card: name, mobile, age, sex, height, weight, several yes/no
 * and smoking answers, a multi-choice problem list and four free-text descriptions. Each row opens
 * an input or picker screen with startActivityForResult, and onActivityResult stores the returned
 * Option or text both in a field and on screen. When a patient extra is present, a server request
 * loads the saved card and the parsed reply fills the same fields. doFollow sends an add or an
 * update request through HttpTask; on success HttpTask chains FollowTask, which sends a bind
 * request with the doctorId extra and finishes with RESULT_OK.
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
import com.company.ydxty.http.domain.AddPatientInfoReq;
import com.company.ydxty.http.domain.AddPatientInfoRes;
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;
import com.company.ydxty.http.domain.BindDoctorReq;
import com.company.ydxty.http.domain.UpdatePatientInfoReq;
import com.company.ydxty.http.domain.UpdatePatientInfoRes;
import com.company.ydxty.model.Option;
import com.company.ydxty.model.Patient;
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

public class ActPatientCard3 extends BaseActivity implements View.OnClickListener {

	/**
	 * Only compared with null in this class: it picks the title, whether the card is loaded, and
	 * add versus update. Its own fields are never read.
	 */
	private Patient patient;

	/**
	 * Server id of the card. It is set only from the "id" tag of a parsed reply, and update()
	 * sends it.
	 */
	private String id;
	private TextView tvName;
	private TextView tvAge;
	private TextView tvMobile;
	private TextView tvSex;
	private TextView tvWeight;
	private TextView tvHight;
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

	/**
	 * Chosen answers shared by the picker results, the parsed load reply and the request builders.
	 * A null Option means nothing was chosen or loaded.
	 */
	private Option sexResult;
	/**
	 * Height and weight are kept as raw text without the unit, because the views show the text
	 * with "kg" or "cm" appended.
	 */
	private String weight;
	private String hight;
	private Option req1Result;
	private Option req2Result;
	private Option req3Result;
	private Option req4Result;
	private Option req5Result;
	/**
	 * Starts as an empty list so the summing loops in add() and update() run before any choice was
	 * made.
	 */
	private ArrayList<Option> req8Result = new ArrayList<Option>();
	private String description1Result;
	private String description2Result;
	private String description3Result;
	private String description4Result;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_patient_info3);
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
		// The extra is null when creating a new card, which routes doFollow to add() instead of
		// update().
		patient = (Patient) getIntent().getSerializableExtra("patient");
		if (patient == null) {
			super.setTopLabel("新建健康卡");
		} else {
			super.setTopLabel("我的健康卡");
		}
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
		tvHight = (TextView) findViewById(R.id.tv_hight);
		tvAge = (TextView) findViewById(R.id.tv_age);
		tvSex = (TextView) findViewById(R.id.tv_sex);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvMobile = (TextView) findViewById(R.id.tv_mobile);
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
		// Prefills the mobile row from the stored account preference, or "" if none is stored. A
		// later load reply may overwrite it, since that request finishes asynchronously.
		tvMobile.setText(PreferenceUtils.getPrefString(this, PreferenceConstants.USER_ACCOUNT, ""));
		if (patient != null) {
			// A plain BaseReq is neither an add nor an update request, so HttpTask.doRequest sends
			// it to getSelfPatientInfo to load the saved card.
			BaseReq req = new BaseReq();
			HttpTask task = new HttpTask();
			task.execute(req);
		}
	}

	@Override
	public void doClickLeftBtn(View view) {
		finish();
	}

	@Override
	public void doClickRightBtn(View view) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each block checks RESULT_OK and its own request code, so a cancelled picker leaves the
		// current values untouched and only one block matches per call.
		if (resultCode == Activity.RESULT_OK && requestCode == RequestCode.requestname.getCode()) {
			String text = data.getStringExtra("text");
			tvName.setText(text);
		}
		if (resultCode == Activity.RESULT_OK && requestCode == RequestCode.requestmobile.getCode()) {
			String text = data.getStringExtra("text");
			tvMobile.setText(text);
		}
		if (resultCode == Activity.RESULT_OK && requestCode == RequestCode.requestweight.getCode()) {
			// Stores the bare text for the request and shows it with the unit; for example "65" is
			// kept as "65" and shown as "65kg".
			weight = data.getStringExtra("text");
			tvWeight.setText(weight + "kg");
		}
		if (resultCode == Activity.RESULT_OK && requestCode == RequestCode.requesthigh.getCode()) {
			hight = data.getStringExtra("text");
			tvHight.setText(hight + "cm");
		}
		if (resultCode == Activity.RESULT_OK && requestCode == RequestCode.requestsex.getCode()) {
			// A null option leaves the shown label as it was, but the field is still overwritten
			// with null.
			sexResult = (Option) data.getSerializableExtra("option");
			if (sexResult != null) {
				tvSex.setText(sexResult.getLabel());
			}
		}
		if (resultCode == Activity.RESULT_OK && requestCode == RequestCode.requestage.getCode()) {
			String text = data.getStringExtra("text");
			tvAge.setText(text);
		}
		if (resultCode == Activity.RESULT_OK && requestCode == RequestCode.requestreq1.getCode()) {
			req1Result = (Option) data.getSerializableExtra("option");
			if (req1Result != null) {
				tvReq1.setText(req1Result.getLabel());
			}
		}
		if (resultCode == Activity.RESULT_OK && requestCode == RequestCode.requestreq2.getCode()) {
			req2Result = (Option) data.getSerializableExtra("option");
			if (req2Result != null) {
				tvReq2.setText(req2Result.getLabel());
			}
		}
		if (resultCode == Activity.RESULT_OK && requestCode == RequestCode.requestreq3.getCode()) {
			req3Result = (Option) data.getSerializableExtra("option");
			if (req3Result != null) {
				tvReq3.setText(req3Result.getLabel());
			}
		}
		if (resultCode == Activity.RESULT_OK && requestCode == RequestCode.requestreq4.getCode()) {
			req4Result = (Option) data.getSerializableExtra("option");
			if (req4Result != null) {
				tvReq4.setText(req4Result.getLabel());
			}
		}
		if (resultCode == Activity.RESULT_OK && requestCode == RequestCode.requestreq5.getCode()) {
			req5Result = (Option) data.getSerializableExtra("option");
			if (req5Result != null) {
				tvReq5.setText(req5Result.getLabel());
			}
		}
		if (resultCode == Activity.RESULT_OK && requestCode == RequestCode.requestreq8.getCode()) {
			// The list replaces the previous selection. A null or empty reply returns at once, so
			// the shown text keeps the earlier labels.
			req8Result = (ArrayList<Option>) data.getSerializableExtra("results");
			if (req8Result == null || req8Result.isEmpty()) {
				return;
			}
			StringBuffer buffer = new StringBuffer();
			// Joins labels with a full-width comma and none after the last; for example labels A,
			// B, C give "A，B，C".
			for (int i = 0; i < req8Result.size(); i++) {
				Option option = req8Result.get(i);
				buffer.append(option.getLabel());
				if (i != (req8Result.size() - 1)) {
					buffer.append("，");
				}
			}
			tvReq8.setText(buffer.toString());
		}
		if (resultCode == Activity.RESULT_OK && requestCode == RequestCode.requestdescription1.getCode()) {
			// An empty reply still overwrites the stored text, so add() and update() then omit it,
			// while the view keeps the earlier text.
			description1Result = data.getStringExtra("text");
			if (!TextUtils.isEmpty(description1Result)) {
				tvReqDescription1.setText(description1Result);
			}
		}
		if (resultCode == Activity.RESULT_OK && requestCode == RequestCode.requestdescription2.getCode()) {
			description2Result = data.getStringExtra("text");
			if (!TextUtils.isEmpty(description2Result)) {
				tvReqDescription2.setText(description2Result);
			}
		}
		if (resultCode == Activity.RESULT_OK && requestCode == RequestCode.requestdescription3.getCode()) {
			description3Result = data.getStringExtra("text");
			if (!TextUtils.isEmpty(description3Result)) {
				tvReqDescription3.setText(description3Result);
			}
		}
		if (resultCode == Activity.RESULT_OK && requestCode == RequestCode.requestdescription4.getCode()) {
			description4Result = data.getStringExtra("text");
			if (!TextUtils.isEmpty(description4Result)) {
				tvReqDescription4.setText(description4Result);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each branch launches one screen under its own request code, which onActivityResult uses
		// to route the reply back to the right field. The current value goes in as "result" so the
		// screen can prefill or preselect it.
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
			// The age screen gets the edit action and the current age text; it answers under
			// requestage with a "text" extra.
			Intent intent = new Intent(this, ActStepBirthday.class);
			intent.setAction(RequestAction.PATIENT_CARD_EDIT.name());
			intent.putExtra("age", tvAge.getText().toString());
			LogUtil.logd(getClass(), "age = " + tvAge.getText().toString());
			startActivityForResult(intent, RequestCode.requestage.getCode());
		}
		if (v.getId() == R.id.btn_relationship) {
			Intent intent = new Intent(this, ActStepRelationship.class);
			intent.setAction(RequestAction.PATIENT_CARD_EDIT.name());
			startActivityForResult(intent, RequestCode.requestrelationship.getCode());
		}
		if (v.getId() == R.id.btn_weight) {
			// The weight and height screens get only the edit action, not the current value.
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
			// Passing the current sexResult lets the radio screen mark the earlier choice; it may
			// be null on a new card.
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
			// The multi-choice screen gets the whole current list and answers with a "results"
			// list, not a single "option".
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
	 * Chooses add() when the screen was opened without a patient extra, otherwise update() on the
	 * loaded card.
	 */
	public void doFollow(View v) {
		if (patient == null) {
			add();
		} else {
			update();
		}
	}

	/**
	 * Checks the required rows in order (name, mobile, age, sex, height, weight); the first
	 * missing one shows a toast and nothing is sent.
	 */
	public void add() {
		String name = tvName.getText().toString();
		String mobile = tvMobile.getText().toString();
		String age = tvAge.getText().toString();
		// String.valueOf turns a null into text here, but the emptiness checks below look at the
		// fields themselves and stop before these values are used.
		String high = String.valueOf(hight);
		String weigh = String.valueOf(weight);
		if (TextUtils.isEmpty(name)) {
			makeText("必须填写姓名!");
			return;
		}
		if (TextUtils.isEmpty(mobile)) {
			makeText("必须填写手机号码!");
			return;
		}
		if (TextUtils.isEmpty(age)) {
			makeText("必须填写年龄!");
			return;
		}
		if (sexResult == null) {
			makeText("请选择性别!");
			return;
		}
		if (TextUtils.isEmpty(hight)) {
			makeText("必须填写身高!");
			return;
		}
		if (TextUtils.isEmpty(weight)) {
			makeText("必须填写体重!");
			return;
		}
		AddPatientInfoReq req = new AddPatientInfoReq();
		req.setSex(sexResult.getValue());
		req.setName(name);
		req.setAge(age);
		req.setPmobile(mobile);
		req.setFhight(high);
		req.setFweithg(weigh);
		// Relationship is always sent as the fixed value "本人"; no chosen value is used.
		req.setRelationship("本人");
		// Optional answers and descriptions are set only when chosen or non-empty; otherwise the
		// request keeps whatever default it has.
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
		// The multi-choice answers are sent as one number, the sum of their values; for example
		// options with values "1" and "4" give "5", and no choice gives "0". A non-numeric value
		// makes Integer.valueOf throw.
		int req8 = 0;
		for (Option option : req8Result) {
			req8 += Integer.valueOf(option.getValue());
		}
		req.setReq8(String.valueOf(req8));
		// The reply is handled in HttpTask.handleResponse, which chains the bind request on
		// success.
		HttpTask task = new HttpTask();
		task.execute(req);
	}

	/**
	 * Unlike add(), nothing is checked here. Name, age and mobile are sent as currently shown, and
	 * sex, height and weight stay unset when none was chosen or loaded.
	 */
	public void update() {
		// id comes only from the load reply, so it is null if that reply carried no "id" tag.
		UpdatePatientInfoReq req = new UpdatePatientInfoReq();
		req.setId(id);
		if (sexResult != null) {
			req.setSex(sexResult.getValue());
		}
		req.setAge(tvAge.getText().toString());
		req.setPmobile(tvMobile.getText().toString());
		// hight and weight are sent as held, which may be null when neither a picker nor the load
		// reply set them.
		req.setFhight(hight);
		req.setFweithg(weight);
		req.setRelationship("本人");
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
		// Same summing as in add(): values "2" and "8" give "8"+"2" = 10, sent as "10".
		int req8 = 0;
		for (Option option : req8Result) {
			req8 += Integer.valueOf(option.getValue());
		}
		req.setReq8(String.valueOf(req8));
		HttpTask task = new HttpTask();
		task.execute(req);
	}

	/**
	 * Serves all three card requests (load, add, update); the request's class decides the server
	 * call and the reply's class decides whether the bind request follows.
	 */
	private class HttpTask extends AsyncReqTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected BaseRes doRequest(BaseReq request) {
			BaseRes response = null;
			if (request instanceof AddPatientInfoReq) {
				response = ContentProvider.getInstance(getApplicationContext()).addPatientInfo(
						(AddPatientInfoReq) request);
			} else if (request instanceof UpdatePatientInfoReq) {
				response = ContentProvider.getInstance(getApplicationContext()).updatePatientInfo(
						(UpdatePatientInfoReq) request);
			} else {
				response = ContentProvider.getInstance(getApplicationContext()).getSelfPatientInfo(request);
			}
			return response;
		}

		@Override
		protected void handleResponse(BaseRes response) {
			dismissLoadingDialog();
			// The three network failure codes share one message, a system failure gets another,
			// and only other codes reach the XML parsing.
			if (HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(response.getCode())) {
				makeText("网络不给力");
			} else if (HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(response.getCode())) {
				makeText("网络不给力");
			} else if (HttpResponseCode.HTTP_EXCEPTION.equals(response.getCode())) {
				makeText("网络不给力");
			} else if (HttpResponseCode.SYSTEM_EXCEPTION.equals(response.getCode())) {
				makeText("系统异常");
			} else {
				try {
					// The reply's code and desc are re-read from the XML, so the success check
					// below uses the server's values rather than the transport's.
					String xml = response.getXml();
					InputStream inputStream = new ByteArrayInputStream(xml.getBytes());
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(inputStream, "UTF-8");
					int event = parser.getEventType();
					while (event != XmlPullParser.END_DOCUMENT) {
						switch (event) {
						case XmlPullParser.START_TAG:
							// Each known tag carries its value as its first attribute. A handled
							// tag calls next() inside its branch and the loop calls next() again,
							// so the event right after that start tag is skipped unexamined.
							if ("resp".equals(parser.getName())) {

							} else if ("code".equals(parser.getName())) {
								response.setCode(parser.getAttributeValue(0));
								event = parser.next();
							} else if ("desc".equals(parser.getName())) {
								response.setDesc(parser.getAttributeValue(0));
								event = parser.next();
							} else if ("id".equals(parser.getName())) {
								// Kept for update(), which needs the server id of the loaded card.
								id = parser.getAttributeValue(0);
								event = parser.next();
							} else if ("name".equals(parser.getName())) {
								// The load reply writes straight into the views, replacing
								// anything typed before it arrived.
								tvName.setText(parser.getAttributeValue(0));
								event = parser.next();
							} else if ("sex".equals(parser.getName())) {
								String value = parser.getAttributeValue(0);
								// "0" maps to 女 and "1" to 男; any other value is stored with no
								// label and the view is left unchanged. setChecked marks it for
								// preselection in the radio screen.
								sexResult = new Option();
								if (TextUtils.equals(value, "0")) {
									tvSex.setText("女");
									sexResult.setLabel("女");
								} else if (TextUtils.equals(value, "1")) {
									tvSex.setText("男");
									sexResult.setLabel("男");
								}
								sexResult.setValue(value);
								sexResult.setChecked(true);
								event = parser.next();
							} else if ("age".equals(parser.getName())) {
								tvAge.setText(parser.getAttributeValue(0));
								event = parser.next();
							} else if ("mobile".equals(parser.getName())) {
								tvMobile.setText(parser.getAttributeValue(0));
								event = parser.next();
							} else if ("fhight".equals(parser.getName())) {
								hight = parser.getAttributeValue(0);
								if (!TextUtils.isEmpty(hight)) {
									tvHight.setText(hight + "cm");
								}
								event = parser.next();
							} else if ("fweithg".equals(parser.getName())) {
								weight = parser.getAttributeValue(0);
								if (!TextUtils.isEmpty(weight)) {
									tvWeight.setText(weight + "kg");
								}
								event = parser.next();
							} else if ("req1".equals(parser.getName())) {
								String value = parser.getAttributeValue(0);
								// "1" maps to 是, "2" to 否, and any other value, including an empty
								// one, to 不知道. The same mapping repeats for req2 to req4.
								req1Result = new Option();
								if (TextUtils.equals(value, "1")) {
									tvReq1.setText("是");
									req1Result.setLabel("是");
								} else if (TextUtils.equals(value, "2")) {
									tvReq1.setText("否");
									req1Result.setLabel("否");
								} else {
									tvReq1.setText("不知道");
									req1Result.setLabel("不知道");
								}
								req1Result.setValue(value);
								req1Result.setChecked(true);
								event = parser.next();
							} else if ("req2".equals(parser.getName())) {
								String value = parser.getAttributeValue(0);
								req2Result = new Option();
								if (TextUtils.equals(value, "1")) {
									tvReq2.setText("是");
									req2Result.setLabel("是");
								} else if (TextUtils.equals(value, "2")) {
									tvReq2.setText("否");
									req2Result.setLabel("否");
								} else {
									tvReq2.setText("不知道");
									req2Result.setLabel("不知道");
								}
								req2Result.setValue(value);
								req2Result.setChecked(true);
								event = parser.next();
							} else if ("req3".equals(parser.getName())) {
								String value = parser.getAttributeValue(0);
								req3Result = new Option();
								if (TextUtils.equals(value, "1")) {
									tvReq3.setText("是");
									req3Result.setLabel("是");
								} else if (TextUtils.equals(value, "2")) {
									tvReq3.setText("否");
									req3Result.setLabel("否");
								} else {
									tvReq3.setText("不知道");
									req3Result.setLabel("不知道");
								}
								req3Result.setValue(value);
								req3Result.setChecked(true);
								event = parser.next();
							} else if ("req4".equals(parser.getName())) {
								String value = parser.getAttributeValue(0);
								req4Result = new Option();
								if (TextUtils.equals(value, "1")) {
									tvReq4.setText("是");
									req4Result.setLabel("是");
								} else if (TextUtils.equals(value, "2")) {
									tvReq4.setText("否");
									req4Result.setLabel("否");
								} else {
									tvReq4.setText("不知道");
									req4Result.setLabel("不知道");
								}
								req4Result.setValue(value);
								req4Result.setChecked(true);
								event = parser.next();
							} else if ("req5".equals(parser.getName())) {
								String value = parser.getAttributeValue(0);
								// Values "1" to "4" map to the four smoking ranges; any other
								// value is stored without a label and leaves the view unchanged.
								req5Result = new Option();
								if (TextUtils.equals(value, "1")) {
									tvReq5.setText("每天抽烟5根以下");
									req5Result.setLabel("每天抽烟5根以下");
								} else if (TextUtils.equals(value, "2")) {
									tvReq5.setText("每天抽烟5-10根");
									req5Result.setLabel("每天抽烟5-10根");
								} else if (TextUtils.equals(value, "3")) {
									tvReq5.setText("每天抽烟10-20根");
									req5Result.setLabel("每天抽烟10-20根");
								} else if (TextUtils.equals(value, "4")) {
									tvReq5.setText("每天抽烟20根以上");
									req5Result.setLabel("每天抽烟20根以上");
								}
								req5Result.setValue(value);
								req5Result.setChecked(true);
								event = parser.next();
							} else if ("req8".equals(parser.getName())) {
								String value = parser.getAttributeValue(0);
								// OptionUtil turns the stored value back into Options. The view is
								// updated only for a non-empty list, so an empty result keeps the
								// earlier text.
								req8Result = OptionUtil.getReq8Result(value);
								StringBuffer buffer = new StringBuffer();
								if (!req8Result.isEmpty()) {
									for (int i = 0; i < req8Result.size(); i++) {
										Option option = req8Result.get(i);
										buffer.append(option.getLabel());
										if (i != (req8Result.size() - 1)) {
											buffer.append("，");
										}
									}
									tvReq8.setText(buffer.toString());
								}
								event = parser.next();
							} else if ("reqDescription1".equals(parser.getName())) {
								// Unlike the picker path, an empty description from the server is
								// written to both the field and the view.
								String value = parser.getAttributeValue(0);
								description1Result = value;
								tvReqDescription1.setText(description1Result);
								event = parser.next();
							} else if ("reqDescription2".equals(parser.getName())) {
								String value = parser.getAttributeValue(0);
								description2Result = value;
								tvReqDescription2.setText(description2Result);
								event = parser.next();
							} else if ("reqDescription3".equals(parser.getName())) {
								String value = parser.getAttributeValue(0);
								description3Result = value;
								tvReqDescription3.setText(description3Result);
								event = parser.next();
							} else if ("reqDescription4".equals(parser.getName())) {
								String value = parser.getAttributeValue(0);
								description4Result = value;
								tvReqDescription4.setText(description4Result);
								event = parser.next();
							}
							break;
						case XmlPullParser.END_TAG:
							if ("resp".equals(parser.getName())) {

							}
							break;
						}
						event = parser.next();
					}
					// Only add and update replies go on to bind; the load reply ends here, and a
					// failed reply shows the server's desc.
					if (HttpResponseCode.SUCCESS.equals(response.getCode())) {
						if (response instanceof UpdatePatientInfoRes || response instanceof AddPatientInfoRes) {
							BindDoctorReq req = new BindDoctorReq();
							// The doctor id comes from the intent that opened this screen and is
							// passed through as is.
							req.setDoctorId(getIntent().getStringExtra("doctorId"));
							FollowTask task = new FollowTask();
							task.execute(req);
						}
					} else {
						makeText(response.getDesc());
					}
				} catch (Exception e) {
					// A parse failure is logged and toasted. The loading dialog is already
					// dismissed.
					LogUtil.loge(getClass(), "xml解析异常");
					// A parse failure is reported the same way as a system failure code.
					makeText("系统异常");
				}
			}
		}

	}

	/**
	 * Sends the bind request after a successful add or update. On success it closes this screen
	 * with RESULT_OK so the caller can react.
	 */
	private class FollowTask extends AsyncReqTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected BaseRes doRequest(BaseReq request) {
			BaseRes response = null;
			// The cast holds because HttpTask only ever passes a BindDoctorReq to this task.
			response = ContentProvider.getInstance(getApplicationContext()).bindDoctor((BindDoctorReq) request);
			return response;
		}

		@Override
		protected void handleResponse(BaseRes response) {
			dismissLoadingDialog();
			// Same failure codes and messages as HttpTask.
			if (HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(response.getCode())) {
				makeText("网络不给力");
			} else if (HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(response.getCode())) {
				makeText("网络不给力");
			} else if (HttpResponseCode.HTTP_EXCEPTION.equals(response.getCode())) {
				makeText("网络不给力");
			} else if (HttpResponseCode.SYSTEM_EXCEPTION.equals(response.getCode())) {
				makeText("系统异常");
			} else {
				try {
					String xml = response.getXml();
					InputStream inputStream = new ByteArrayInputStream(xml.getBytes());
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(inputStream, "UTF-8");
					int event = parser.getEventType();
					while (event != XmlPullParser.END_DOCUMENT) {
						switch (event) {
						case XmlPullParser.START_TAG:
							if ("resp".equals(parser.getName())) {

							} else if ("code".equals(parser.getName())) {
								// Only code and desc are read; any other tag in this reply is
								// ignored.
								response.setCode(parser.getAttributeValue(0));
								event = parser.next();
							} else if ("desc".equals(parser.getName())) {
								response.setDesc(parser.getAttributeValue(0));
								event = parser.next();
							}
							break;
						case XmlPullParser.END_TAG:
							if ("resp".equals(parser.getName())) {

							}
							break;
						}
						event = parser.next();
					}
					// Success shows a toast, sets RESULT_OK and finishes; any other code keeps the
					// screen open with the server's desc.
					if (HttpResponseCode.SUCCESS.equals(response.getCode())) {
						makeText("关注成功！");
						setResult(Activity.RESULT_OK);
						finish();
					} else {
						makeText(response.getDesc());
					}
				} catch (Exception e) {
					LogUtil.loge(getClass(), "xml解析异常");
					makeText("系统异常");
				}
			}
		}

	}

}
