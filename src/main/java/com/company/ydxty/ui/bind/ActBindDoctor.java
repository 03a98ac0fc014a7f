/*
 * Collects a doctor code, typed in or scanned, and forwards it to one of two card screens. Every
 * onResume runs HttpTask to fetch the user's own patient info; a success code sets the patient
 * field. doNext then opens ActPatientCard3 with that patient, or ActAddDesc if it is still null.
 * Both screens are started with requestbinddoctor, and an OK result from either closes this screen
 * with RESULT_OK.
 */
package com.company.ydxty.ui.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;

import com.company.ydxty.AsyncReqTask;
import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.db.DeviceManager;
import com.company.ydxty.enums.RequestCode;
import com.company.ydxty.http.HttpResponseCode;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;
import com.company.ydxty.model.Device;
import com.company.ydxty.model.Patient;
import com.company.ydxty.ui.card.ActAddDesc;
import com.company.ydxty.ui.card.ActPatientCard3;
import com.company.ydxty.ui.widget.EditTextWithDel;
import com.company.ydxty.util.LogUtil;
import com.company.ydxty.zxing.CaptureActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class ActBindDoctor extends BaseActivity {

	private EditTextWithDel etCode;
	/**
	 * Non-null only after a success reply in this activity instance, and it decides which screen
	 * doNext opens. Once set, it is never cleared by later failing replies.
	 */
	private Patient patient;

	@Override
	public void doClickLeftBtn(View view) {
		finish();
	}

	@Override
	public void doClickRightBtn(View view) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including returns from the scanner or the card screens, so the
		// patient check is repeated each time.
		HttpTask task = new HttpTask();
		// A plain BaseReq is sent, and this class sets no fields on it.
		task.execute(new BaseReq());
	}

	public void doScanner(View view) {
		Intent intent = new Intent(this, CaptureActivity.class);
		this.startActivityForResult(intent,
				RequestCode.requestcapture.getCode());
	}

	/**
	 * Requires a non-empty doctor code before any screen is opened.
	 */
	public void doNext(View view) {
		String code = etCode.getText().toString();
		if (TextUtils.isEmpty(code)) {
			this.makeText("医生编码不能为空！");
			return;
		}

		// The patient is still null if no success reply has arrived yet, or none ever did; in that
		// case ActAddDesc is opened instead.
		if (null != patient) {
			Intent intent = new Intent(this, ActPatientCard3.class);
			intent.putExtra("patient", patient);
			intent.putExtra("doctorId", code);
			this.startActivityForResult(intent,
					RequestCode.requestbinddoctor.getCode());
		} else {
			Intent intent = new Intent(this, ActAddDesc.class);
			intent.putExtra("doctorId", code);
			this.startActivityForResult(intent,
					RequestCode.requestbinddoctor.getCode());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.act_bind_doctor);
		super.setTopLabel("关注医生");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);

		etCode = (EditTextWithDel) this.findViewById(R.id.tv_code);
	}

	/**
	 * Builds a query for the device row with isPrimary=1 and passes it to DeviceManager.getDevice
	 * with null as the second argument.
	 */
	public Device getDevice() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("select * from device where isPrimary=1");
		return DeviceManager.getInstance(getApplicationContext()).getDevice(
				buffer, null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.logd(this.getClass(), "resultCode = " + resultCode);
		if (resultCode == Activity.RESULT_OK) {
			// A scanned code replaces the typed one in the input field.
			if (requestCode == RequestCode.requestcapture.getCode()) {
				String code = data.getStringExtra("code");
				etCode.setText(code);
			}

			// An OK result from either card screen ends this screen with RESULT_OK for its caller.
			if (requestCode == RequestCode.requestbinddoctor.getCode()) {
				this.setResult(Activity.RESULT_OK);
				this.finish();
			}
		}
	}

	private class HttpTask extends AsyncReqTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ActBindDoctor.this.showLoadingDialog();
		}

		@Override
		protected BaseRes doRequest(BaseReq request) {

			return ContentProvider.getInstance(getApplicationContext())
					.getSelfPatientInfo(request);
		}

		@Override
		protected void handleResponse(BaseRes response) {
			ActBindDoctor.this.dismissLoadingDialog();

			if (HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(response.getCode())
					|| HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(response.getCode())
					|| HttpResponseCode.HTTP_EXCEPTION.equals(response.getCode())) {
				ActBindDoctor.this.makeText("网络不给力");
				return;
			}

			if (HttpResponseCode.SYSTEM_EXCEPTION.equals(response.getCode())) {
				ActBindDoctor.this.makeText("系统异常");
				return;
			}

			try {
				String xml = response.getXml();
				InputStream is = new ByteArrayInputStream(xml.getBytes());

				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(is, "UTF-8");
				int event = parser.getEventType();
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.START_TAG:
						// Only code and desc are read, and every other element in the reply is
						// ignored.
						if ("resp".equals(parser.getName())) {
						} else if ("code".equals(parser.getName())) {
							response.setCode(parser.getAttributeValue(0));
							parser.next();
						} else if ("desc".equals(parser.getName())) {
							response.setDesc(parser.getAttributeValue(0));
							parser.next();
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					default:
						break;
					}
					event = parser.next();
				}

				if (HttpResponseCode.SUCCESS.equals(response.getCode())) {
					// An empty Patient is stored; doNext only checks whether it exists and passes
					// it on as is.
					patient = new Patient();
				} else {
					// A failure is only logged: the user sees nothing and the patient field keeps
					// its earlier value.
					LogUtil.logd(this.getClass(), "dsec = " + response.getDesc());
				}
			} catch (Exception e) {
				LogUtil.loge(this.getClass(), "xml解析异常");
			}
		}
	}
}
