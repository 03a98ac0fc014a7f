/*
 * Shows and edits one patient's health record. On creation it fetches the patient's info through
 * the inner HttpTask, whose handleResponse walks the XML reply and fills both the text views and
 * the Option fields. When the device is primary, each row opens an input or option screen under
 * its own request code, and onActivityResult writes the returned text or Option back into the
 * matching view and field. The right button calls update(), which builds a save request from those
 * same views and fields and sends it through HttpTask; a successful save sets RESULT_OK and
 * finishes. The fields are shared by the load parse, the pickers and the save, so whichever wrote
 * last is what gets sent.
 */
package com.company.ydxty.ui.card;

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

/**
 * 用户健康卡
 */
public class ActPatientCard extends BaseActivity implements View.OnClickListener {

	/**
	 * Raw weight and height numbers with no unit; the views show them with "kg" and "cm" appended,
	 * which is why update() sends these fields rather than the view text.
	 */
	private String weight;
	private String hight;
	/**
	 * Comes from the "device" intent extra and may be null; it supplies the patient id for both
	 * requests, and isPrimary() decides whether the rows are editable at all.
	 */
	private Device device;
	
	/**
	 * Name, age, mobile and relationship are read back from these views by update() exactly as
	 * shown, while sex, height, weight and the questions come from fields instead.
	 */
	private TextView sexView, ageView, mobileView, relationshipView,
			weightView, hightView, req1View, req2View, req3View, req4View,
			req5View, req6View, req7View, req8View ,req9View, nameView;

	/**
	 * Each stays null until the load response or a picker sets it; update() skips a null one. An
	 * Option's value is what is sent, its label is what is shown.
	 */
	private Option sexOption, req1Option, req2Option, req3Option, req4Option,
			req5Option, req6Option, req7Option ,req9Option; // 性别及各问题选择结果

	/**
	 * Starts as an empty list rather than null, so update() can sum it before anything has been
	 * loaded or picked.
	 */
	private ArrayList<Option> req8Option = new ArrayList<Option>(); // 是否有以下问题选择结果Req8
	private String patientType;

	@Override
	public void doClickLeftBtn(View v) {
		// Leaves without saving, so edits made since the last save are dropped.
		finish();
	}

	@Override
	public void doClickRightBtn(View v) {
		// The "保存" label is only set in onCreate for a primary device; this handler itself checks
		// nothing and always sends the save.
		update();
	}

	/**
	 * Builds the save request from the current views and selections. A question left unanswered, and
	 * a sex, height or weight never loaded or picked, is not set on the request, except Req8, which
	 * always goes out, as "0" when nothing is selected.
	 */
	public void update() {
		UpdatePatientInfoReq req = new UpdatePatientInfoReq();
		if (device != null) {
			// Without a device no id is set, so the request carries no patient id.
			req.setId(device.getPatientId());
		}
		// The patient type is fixed at "1" for every save.
		req.setPatientType("1");
		if (sexOption != null) {
			req.setSex(sexOption.getValue());
		}
		// These four are sent as the views' current text, so an empty view sends an empty string
		// instead of being skipped like an unanswered question.
		req.setAge(ageView.getText().toString());
		req.setPmobile(mobileView.getText().toString());
		// Null if height or weight was neither loaded nor picked; an empty string if the server
		// sent an empty value.
		req.setFhight(hight);
		req.setFweithg(weight);
		req.setRelationship(relationshipView.getText().toString());
		req.setName(nameView.getText().toString());

		if (req1Option != null) {
			req.setReq1(req1Option.getValue());
		}
		if (req2Option != null) {
			req.setReq2(req2Option.getValue());
		}
		if (req3Option != null) {
			req.setReq3(req3Option.getValue());
		}
		if (req4Option != null) {
			req.setReq4(req4Option.getValue());
		}
		if (req5Option != null) {
			req.setReq5(req5Option.getValue());
		}
		if (req6Option != null) {
			req.setReq6(req6Option.getValue());
		}
		if (req7Option != null) {
			req.setReq7(req7Option.getValue());
		}
		if(req9Option != null){
			req.setReq9(req9Option.getValue());
		}
		// Req8 is sent as the sum of the selected option values
		int req8Total = 0;
		LogUtil.logd(this.getClass(), "size == " + req8Option.size());
		for (Option option : req8Option) {
			// Example: two selected options with values "2" and "8" send "10"; the load parse
			// turns that sum back into a list through OptionUtil.getReq8Result. A value that is
			// not an integer makes Integer.valueOf throw, and nothing is sent.
			req8Total = req8Total + Integer.valueOf(option.getValue());
		}
		req.setReq8(String.valueOf(req8Total));
		// The same HttpTask class serves load and save; doRequest picks the call from the
		// request's type.
		HttpTask httpTask = new HttpTask();
		httpTask.execute(req);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_patient_info);
		super.setTopLabel("健康记录");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);

		// Read before the views are bound, since the listener set-up and the load request below
		// both depend on it.
		device = (Device) this.getIntent().getSerializableExtra("device");

		req1View = (TextView) findViewById(R.id.tv_req1);
		req2View = (TextView) findViewById(R.id.tv_req2);
		req3View = (TextView) findViewById(R.id.tv_req3);
		req4View = (TextView) findViewById(R.id.tv_req4);
		req5View = (TextView) findViewById(R.id.tv_req5);
		req6View = (TextView) findViewById(R.id.tv_req6);
		req7View = (TextView) findViewById(R.id.tv_req7);
		req8View = (TextView) findViewById(R.id.tv_req8);
		req9View = (TextView) findViewById(R.id.tv_req9);
		relationshipView = (TextView) findViewById(R.id.tv_relationship);
		weightView = (TextView) findViewById(R.id.tv_weight);
		hightView = (TextView) findViewById(R.id.tv_hight);
		ageView = (TextView) findViewById(R.id.tv_age);
		sexView = (TextView) findViewById(R.id.tv_sex);
		nameView = (TextView) findViewById(R.id.tv_name);
		mobileView = (TextView) findViewById(R.id.tv_mobile);
		// Only a primary device gets click listeners and a save label; for any other device the
		// card is read-only.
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
			findViewById(R.id.btn_req06).setOnClickListener(this);
			findViewById(R.id.btn_req07).setOnClickListener(this);
			findViewById(R.id.btn_req08).setOnClickListener(this);
			findViewById(R.id.btn_req09).setOnClickListener(this);
			// Prefills the mobile from the stored account; the load response, which arrives later,
			// replaces it if it contains a mobile element.
			mobileView.setText(PreferenceUtils.getPrefString(this,
					PreferenceConstants.USER_ACCOUNT, ""));
			super.setRightButtonText("保存");
		}

		// Sent last, after every view is bound, because handleResponse writes straight into these
		// views and fields.
		GetPatientInfoReq req = new GetPatientInfoReq();
		if (device != null) {
			req.setPatientId(device.getPatientId());
		}
		HttpTask httpTask = new HttpTask();
		httpTask.execute(req);
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch is guarded by RESULT_OK before data is touched, so a cancelled picker leaves
		// both the view and the field unchanged.
		if (resultCode == RESULT_OK
				&& requestCode == RequestCode.requestname.getCode()) {
			String text = data.getStringExtra("text");
			nameView.setText(text);
		}
		if (resultCode == RESULT_OK
				&& requestCode == RequestCode.requestmobile.getCode()) {
			String text = data.getStringExtra("text");
			mobileView.setText(text);
		}
		if (resultCode == RESULT_OK
				&& requestCode == RequestCode.requestrelationship.getCode()) {
			String text = data.getStringExtra("text");
			relationshipView.setText(text);
		}

		if (resultCode == RESULT_OK
				&& requestCode == RequestCode.requestweight.getCode()) {
			// Stores the bare number for update() and shows it with the unit; for example "60" is
			// kept as "60" and shown as "60kg".
			weight = data.getStringExtra("text");
			weightView.setText(weight + "kg");
		}

		if (resultCode == RESULT_OK
				&& requestCode == RequestCode.requesthigh.getCode()) {
			hight = data.getStringExtra("text");
			hightView.setText(hight + "cm");
		}

		if (resultCode == RESULT_OK
				&& requestCode == RequestCode.requestsex.getCode()) {
			// If the picker returns no "option" extra, sexOption becomes null while the view keeps
			// its old label, and the next save leaves sex out.
			sexOption = (Option) data.getSerializableExtra("option");

			if (sexOption != null) {
				sexView.setText(sexOption.getLabel());
			}
		}
		if (resultCode == RESULT_OK
				&& requestCode == RequestCode.requestage.getCode()) {
			String text = data.getStringExtra("text");
			ageView.setText(text);
		}
		if (resultCode == RESULT_OK
				&& requestCode == RequestCode.requestreq1.getCode()) {
			// The question results below follow the sex pattern: the returned Option replaces the
			// field outright and its label is shown only when it is non-null.
			req1Option = (Option) data.getSerializableExtra("option");

			if (req1Option != null) {
				req1View.setText(req1Option.getLabel());
			}
		}

		if (resultCode == RESULT_OK
				&& requestCode == RequestCode.requestreq2.getCode()) {
			req2Option = (Option) data.getSerializableExtra("option");

			if (req2Option != null) {
				req2View.setText(req2Option.getLabel());
			}
		}

		if (resultCode == RESULT_OK
				&& requestCode == RequestCode.requestreq3.getCode()) {
			req3Option = (Option) data.getSerializableExtra("option");

			if (req3Option != null) {
				req3View.setText(req3Option.getLabel());
			}
		}

		if (resultCode == RESULT_OK
				&& requestCode == RequestCode.requestreq4.getCode()) {
			req4Option = (Option) data.getSerializableExtra("option");

			if (req4Option != null) {
				req4View.setText(req4Option.getLabel());
			}
		}

		if (resultCode == RESULT_OK
				&& requestCode == RequestCode.requestreq5.getCode()) {
			req5Option = (Option) data.getSerializableExtra("option");

			if (req5Option != null) {
				req5View.setText(req5Option.getLabel());
			}
		}
		if (resultCode == RESULT_OK
				&& requestCode == RequestCode.requestreq6.getCode()) {
			req6Option = (Option) data.getSerializableExtra("option");

			if (req6Option != null) {
				req6View.setText(req6Option.getLabel());
			}
		}
		if (resultCode == RESULT_OK
				&& requestCode == RequestCode.requestreq7.getCode()) {
			req7Option = (Option) data.getSerializableExtra("option");

			if (req7Option != null) {
				req7View.setText(req7Option.getLabel());
			}
		}

		if (resultCode == RESULT_OK
				&& requestCode == RequestCode.requestreq8.getCode()) {
			// The multi-select screen returns its whole selection under "results", the same key
			// onClick uses to pass the current selection in.
			req8Option = (ArrayList<Option>) data
					.getSerializableExtra("results");

			// Labels are joined with a full-width comma, e.g. labels A and B show as "A，B". An
			// empty selection leaves the old text in the view while the save sends "0".
			if (req8Option != null && !req8Option.isEmpty()) {
				StringBuffer result = new StringBuffer();
				for (int i = 0; i < req8Option.size(); i++) {
					Option option = req8Option.get(i);
					result.append(option.getLabel());
					if (i != req8Option.size() - 1) {
						result.append("，");
					}
				}
				req8View.setText(result.toString());
			}
		}
		if (resultCode == RESULT_OK
				&& requestCode == RequestCode.requestreq9.getCode()) {
			req9Option = (Option) data.getSerializableExtra("option");

			if (req9Option != null) {
				req9View.setText(req9Option.getLabel());
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		// Independent ifs rather than else-if; each button id matches exactly one branch, and any
		// other id does nothing.
		if (v.getId() == R.id.btn_name) {
			Intent intent = new Intent(this, ActInput.class);
			intent.putExtra("title", "请输入姓名");
			// The "result" extra hands the picker the current value so it can open pre-filled; the
			// returned text comes back under "text".
			intent.putExtra("result", nameView.getText().toString());
			startActivityForResult(intent, RequestCode.requestname.getCode());
		}
		if (v.getId() == R.id.btn_mobile) {
			Intent intent = new Intent(this, ActInput.class);
			intent.putExtra("title", "请输入手机号码");
			intent.putExtra("result", mobileView.getText().toString());
			startActivityForResult(intent, RequestCode.requestmobile.getCode());
		}
		if (v.getId() == R.id.btn_age) {
			// The birthday step gets the current age and the PATIENT_CARD_EDIT action, and returns
			// its value as "text" under requestage.
			Intent intent = new Intent(this, ActStepBirthday.class);
			intent.setAction(RequestAction.PATIENT_CARD_EDIT.name());
			intent.putExtra("age", ageView.getText().toString());
			startActivityForResult(intent, RequestCode.requestage.getCode());
		}
		if (v.getId() == R.id.btn_relationship) {
			Intent intent = new Intent(this, ActStepRelationship.class);
			// The relationship step is started with PATIENT_CARD_UPDATE rather than
			// PATIENT_CARD_EDIT and gets no current value.
			intent.setAction(RequestAction.PATIENT_CARD_UPDATE.name());
			startActivityForResult(intent, RequestCode.requestrelationship.getCode());
		}

		if (v.getId() == R.id.btn_weight) {
			// Weight and height steps get no current value; their "text" result is stored raw and
			// shown with a unit.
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
			Intent intent = new Intent(this, ActRadioOptions.class);
			intent.putExtra("options", OptionUtil.getSexOptions());
			// sexOption is still null if nothing has been loaded or picked, so the radio screen
			// then opens with no current choice.
			intent.putExtra("result", sexOption);
			intent.putExtra("title", "是男是女？");
			startActivityForResult(intent, RequestCode.requestsex.getCode());
		}

		if (v.getId() == R.id.btn_req01) {
			Intent intent = new Intent(this, ActRadioOptions.class);
			intent.putExtra("options", OptionUtil.getYesOrNoOptions());
			intent.putExtra("result", req1Option);
			intent.putExtra("title", "每日情绪是否稳定？");
			startActivityForResult(intent, RequestCode.requestreq1.getCode());
		}

		if (v.getId() == R.id.btn_req02) {
			Intent intent = new Intent(this, ActRadioOptions.class);
			intent.putExtra("options", OptionUtil.getYesOrNoOptions());
			intent.putExtra("result", req2Option);
			intent.putExtra("title", "每日睡眠是否达到6-8小时？");
			startActivityForResult(intent, RequestCode.requestreq2.getCode());
		}
		if (v.getId() == R.id.btn_req03) {
			Intent intent = new Intent(this, ActRadioOptions.class);
			intent.putExtra("options", OptionUtil.getYesOrNoOptions());
			intent.putExtra("result", req3Option);
			intent.putExtra("title", "每日运动是否达到30分钟？");
			startActivityForResult(intent, RequestCode.requestreq3.getCode());

		}
		if (v.getId() == R.id.btn_req04) {
			Intent intent = new Intent(this, ActRadioOptions.class);
			intent.putExtra("options", OptionUtil.getYesOrNoOptions());
			intent.putExtra("result", req4Option);
			intent.putExtra("title", "是否坚持糖尿病健康饮食？");
			startActivityForResult(intent, RequestCode.requestreq4.getCode());
		}
		if (v.getId() == R.id.btn_req05) {
			Intent intent = new Intent(this, ActRadioOptions.class);
			// The diabetes-type question uses OptionUtil.getTypeOptions instead of the yes/no list
			// used by the other single-choice questions.
			intent.putExtra("options", OptionUtil.getTypeOptions());
			intent.putExtra("result", req5Option);
			intent.putExtra("title", "糖尿病类型？");
			startActivityForResult(intent, RequestCode.requestreq5.getCode());
		}
		if (v.getId() == R.id.btn_req06) {
			Intent intent = new Intent(this, ActRadioOptions.class);
			intent.putExtra("options", OptionUtil.getYesOrNoOptions());
			intent.putExtra("result", req6Option);
			intent.putExtra("title", "是否注射胰岛素？");
			startActivityForResult(intent, RequestCode.requestreq6.getCode());

		}
		if (v.getId() == R.id.btn_req07) {
			Intent intent = new Intent(this, ActRadioOptions.class);
			intent.putExtra("options", OptionUtil.getYesOrNoOptions());
			intent.putExtra("result", req7Option);
			intent.putExtra("title", "是否口服降糖药？");
			startActivityForResult(intent, RequestCode.requestreq7.getCode());
		}
		if (v.getId() == R.id.btn_req08) {
			// The only multi-choice question: it goes to ActMultiOptions and passes the whole
			// current list.
			Intent intent = new Intent(this, ActMultiOptions.class);
			intent.putExtra("options", OptionUtil.getProOptions());
			intent.putExtra("results", req8Option);
			intent.putExtra("title", "是否有以下健康问题？");
			startActivityForResult(intent, RequestCode.requestreq8.getCode());
		}
		
		if (v.getId() == R.id.btn_req09) {
			Intent intent = new Intent(this, ActRadioOptions.class);
			intent.putExtra("options", OptionUtil.getYesOrNoOptions());
			intent.putExtra("result", req9Option);
			intent.putExtra("title", "你的近亲是否有糖尿病？");
			startActivityForResult(intent, RequestCode.requestreq9.getCode());
		}
		
	}

	/**
	 * Handles both the load and the save; the request type passed to execute decides which
	 * ContentProvider call is made and whether success closes the screen.
	 */
	private class HttpTask extends AsyncReqTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog opened here is dismissed first thing in handleResponse, whatever the
			// outcome.
			showLoadingDialog();
		}

		@Override
		protected BaseRes doRequest(BaseReq req) {
			if (req instanceof GetPatientInfoReq) {
				return ContentProvider.getInstance(getApplicationContext())
						.getPatientInfo((GetPatientInfoReq) req);
			}
			// Any request that is not a GetPatientInfoReq is cast to UpdatePatientInfoReq, so only
			// these two request types can be passed to this task.
			return ContentProvider.getInstance(getApplicationContext())
					.updatePatientInfo((UpdatePatientInfoReq) req);
		}

		@Override
		protected void handleResponse(BaseRes res) {

			dismissLoadingDialog();
			// The three network-failure codes share one toast and a system exception gets another;
			// only other codes reach the XML parsing.
			if (HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(res.getCode())) {
				makeText("网络不给力");
			} else if (HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(res.getCode())) {
				makeText("网络不给力");
			} else if (HttpResponseCode.HTTP_EXCEPTION.equals(res.getCode())) {
				makeText("网络不给力");
			} else if (HttpResponseCode.SYSTEM_EXCEPTION.equals(res.getCode())) {
				makeText("系统异常");
			} else {
				try {
					// A null body makes getBytes throw, which the catch below turns into the
					// "系统异常" toast.
					String xml = res.getXml();
					InputStream in = new ByteArrayInputStream(xml.getBytes());
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(in, "UTF-8");
					int eventType = parser.getEventType();
					// Walks the parser events until END_DOCUMENT, reacting only to start tags;
					// every recognised element takes its value from its first attribute (index 0).
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
						case XmlPullParser.START_TAG:
							// The root "resp" element is skipped and unrecognised elements fall
							// through, so extra elements in the reply are ignored.
							if (!"resp".equals(parser.getName())) {
								if ("code".equals(parser.getName())) {
									// Overwrites the response's code with the one in the XML body,
									// which is what the success check after the loop compares.
									res.setCode(parser.getAttributeValue(0));
									// Steps past the element just read; the loop's own next() then
									// advances once more.
									parser.next();

								} else if ("desc".equals(parser.getName())) {

									res.setDesc(parser.getAttributeValue(0));
									parser.next();
								} else if ("name".equals(parser.getName())) {
									// 姓名
									nameView.setText(parser.getAttributeValue(0));
									parser.next();
								} else if ("sex".equals(parser.getName())) {
									// 性别

									String sex = parser.getAttributeValue(0);
									sexOption = new Option();
									// "0" shows 女 and "1" shows 男; any other value still builds an
									// Option with that raw value but no label and leaves the view
									// unchanged, and that value is sent back on save.
									if (TextUtils.equals(sex, "0")) {
										sexView.setText("女");
										sexOption.setLabel("女");
									} else if (TextUtils.equals(sex, "1")) {
										sexView.setText("男");
										sexOption.setLabel("男");
									}
									sexOption.setValue(parser.getAttributeValue(0));
									sexOption.setChecked(true);

									parser.next();
								} else if ("age".equals(parser.getName())) {
									// 年龄
									ageView.setText(parser
											.getAttributeValue(0));
									parser.next();
								} else if ("mobile".equals(parser.getName())) {
									// 手机号码
									mobileView.setText(parser
											.getAttributeValue(0));
									parser.next();
								} else if ("relationship"
										.equals(parser.getName())) {
									// 与本人关系
									relationshipView.setText(parser
											.getAttributeValue(0));
									parser.next();
								} else if ("fhight".equals(parser.getName())) {
									// 身高
									hight = parser.getAttributeValue(0);
									// An empty height leaves the view's text as it was, but hight
									// is still set to "" and is sent as "" on the next save.
									if (!TextUtils.isEmpty(hight)) {
										hightView.setText(hight + "cm");
									}
									parser.next();
								} else if ("fweithg".equals(parser.getName())) {
									// 身体重量
									weight = parser.getAttributeValue(0);
									if (!TextUtils.isEmpty(weight)) {
										weightView.setText(weight + "kg");
									}
									parser.next();
								} else if ("req1".equals(parser.getName())) {
									// 每日情绪是否稳定（1是,2否）
									String req1Value = parser.getAttributeValue(0);
									req1Option = new Option();
									// "1" maps to 是, "2" to 否 and anything else, including an
									// empty value, to 不知道; the raw value is kept, so for example
									// "0" shows 不知道 and is saved back as "0".
									if (TextUtils.equals(req1Value, "1")) {
										req1View.setText("是");
										req1Option.setLabel("是");
									} else if (TextUtils.equals(req1Value, "2")) {
										req1View.setText("否");
										req1Option.setLabel("否");
									} else {
										req1View.setText("不知道");
										req1Option.setLabel("不知道");
									}
									req1Option.setValue(parser.getAttributeValue(0));
									req1Option.setChecked(true);
									parser.next();
								} else if ("req2".equals(parser.getName())) {
									// 每日睡眠是否达到6-8小时（1是,2否）

									String req2Value = parser.getAttributeValue(0);
									req2Option = new Option();
									if (TextUtils.equals(req2Value, "1")) {
										req2View.setText("是");
										req2Option.setLabel("是");
									} else if (TextUtils.equals(req2Value, "2")) {
										req2View.setText("否");
										req2Option.setLabel("否");
									} else {
										req2View.setText("不知道");
										req2Option.setLabel("不知道");
									}
									req2Option.setValue(parser.getAttributeValue(0));
									req2Option.setChecked(true);
									parser.next();
								} else if ("req3".equals(parser.getName())) {
									// 每日运动是否达到30分钟（1是,2否）

									String req3Value = parser.getAttributeValue(0);
									req3Option = new Option();
									if (TextUtils.equals(req3Value, "1")) {
										req3View.setText("是");
										req3Option.setLabel("是");
									} else if (TextUtils.equals(req3Value, "2")) {
										req3View.setText("否");
										req3Option.setLabel("否");
									} else {
										req3View.setText("不知道");
										req3Option.setLabel("不知道");
									}
									req3Option.setValue(parser.getAttributeValue(0));
									req3Option.setChecked(true);
									parser.next();
								} else if ("req4".equals(parser.getName())) {
									// 是否坚持糖尿病健康饮食（1是,2否）

									String req4Value = parser.getAttributeValue(0);
									req4Option = new Option();
									if (TextUtils.equals(req4Value, "1")) {
										req4View.setText("是");
										req4Option.setLabel("是");
									} else if (TextUtils.equals(req4Value, "2")) {
										req4View.setText("否");
										req4Option.setLabel("否");
									} else {
										req4View.setText("不知道");
										req4Option.setLabel("不知道");
									}
									req4Option.setValue(parser.getAttributeValue(0));
									req4Option.setChecked(true);
									parser.next();
								} else if ("req5".equals(parser.getName())) {
									// 糖尿病类型

									String req5Value = parser.getAttributeValue(0);
									req5Option = new Option();
									// Values "1" to "4" map to the four diabetes types; any other
									// value shows 非糖尿病 and is saved back unchanged.
									if (TextUtils.equals(req5Value, "1")) {
										req5View.setText("I型糖尿病");
										req5Option.setLabel("I型糖尿病");
									} else if (TextUtils.equals(req5Value, "2")) {
										req5View.setText("II型糖尿病");
										req5Option.setLabel("II型糖尿病");
									} else if (TextUtils.equals(req5Value, "3")) {
										req5View.setText("妊娠型糖尿病");
										req5Option.setLabel("妊娠型糖尿病");
									} else if (TextUtils.equals(req5Value, "4")) {
										req5View.setText("其他类型糖尿病");
										req5Option.setLabel("其他类型糖尿病");
									} else {
										req5View.setText("非糖尿病");
										req5Option.setLabel("非糖尿病");
									}
									req5Option.setValue(parser.getAttributeValue(0));
									req5Option.setChecked(true);
									parser.next();
								} else if ("req6".equals(parser.getName())) {
									// 是否注射胰岛素

									String req6Value = parser.getAttributeValue(0);
									req6Option = new Option();
									if (TextUtils.equals(req6Value, "1")) {
										req6View.setText("是");
										req6Option.setLabel("是");
									} else if (TextUtils.equals(req6Value, "2")) {
										req6View.setText("否");
										req6Option.setLabel("否");
									} else {
										req6View.setText("不知道");
										req6Option.setLabel("不知道");
									}
									req6Option.setValue(parser.getAttributeValue(0));
									req6Option.setChecked(true);
									parser.next();
								} else if ("req7".equals(parser.getName())) {
									// 是否口服降糖药（1是,2否）

									String req7Value = parser.getAttributeValue(0);
									req7Option = new Option();
									if (TextUtils.equals(req7Value, "1")) {
										req7View.setText("是");
										req7Option.setLabel("是");
									} else if (TextUtils.equals(req7Value, "2")) {
										req7View.setText("否");
										req7Option.setLabel("否");
									} else {
										req7View.setText("不知道");
										req7Option.setLabel("不知道");
									}
									req7Option.setValue(parser.getAttributeValue(0));
									req7Option.setChecked(true);
									parser.next();
								} else if ("req8".equals(parser.getName())) {

									String req8Value = parser.getAttributeValue(0);
									// 是否有以下健康问题总分
									req8Option = OptionUtil.getReq8Result(req8Value);
									StringBuffer result = new StringBuffer();
									// An empty list leaves the view's text unchanged.
									if (!req8Option.isEmpty()) {
										for (int i = 0; i < req8Option.size(); i++) {
											Option option = req8Option.get(i);
											result.append(option.getLabel());
											if (i != req8Option.size() - 1) {
												result.append("，");
											}
										}
										req8View.setText(result.toString());
									}
									parser.next();
								}else if ("req9".equals(parser.getName())) {
									// 近亲中是否有糖尿病

									String req9Value = parser.getAttributeValue(0);
									req9Option = new Option();
									if (TextUtils.equals(req9Value, "1")) {
										req9View.setText("是");
										req9Option.setLabel("是");
									} else if (TextUtils.equals(req9Value, "2")) {
										req9View.setText("否");
										req9Option.setLabel("否");
									} else {
										req9View.setText("不知道");
										req9Option.setLabel("不知道");
									}
									req9Option.setValue(parser.getAttributeValue(0));
									req9Option.setChecked(true);
									parser.next();
								}
							}
							break;
						case XmlPullParser.END_TAG:
							// This break only leaves the switch; the loop still runs until
							// END_DOCUMENT.
							if ("resp".equals(parser.getName())) {
								break;
							}
							break;
						}
						eventType = parser.next();
					}
					// Only a successful save toasts, sets RESULT_OK and finishes; a successful
					// load just leaves the filled-in card on screen.
					if (HttpResponseCode.SUCCESS.equals(res.getCode())) {
						if (res instanceof UpdatePatientInfoRes) {
							makeText("保存成功");
							ActPatientCard.this.setResult(RESULT_OK);
							finish();
						}
					} else {
						// Any other code, for a load or a save, shows the desc taken from the
						// reply.
						makeText(res.getDesc());
					}
				} catch (Exception e) {
					// Any failure, including a missing or malformed body, logs and toasts.
					LogUtil.loge(this.getClass(), "xml解析异常");
					makeText("系统异常");
				}
			}
		}

	}

}
