/*
 * Shows one doctor's profile page in a WebView and offers a follow button. onCreate takes the
 * Doctor from the "doctor" extra, loads the server's doctorInfo page for that doctor's id, and
 * hides the button when the caller passed isFollowed as true. Every onResume runs HttpTask to
 * fetch the user's own patient info. A success code sets patient, which makes doFollow open
 * ActPatientCard3 instead of ActAddDesc. Both targets are started with the requestbinddoctor code,
 * and when one returns RESULT_OK this screen passes RESULT_OK back to its own caller and closes.
 */
package com.company.ydxty.ui.patient;

import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.company.ydxty.AsyncReqTask;
import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.enums.RequestCode;
import com.company.ydxty.http.HttpConstants;
import com.company.ydxty.http.HttpResponseCode;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;
import com.company.ydxty.model.Doctor;
import com.company.ydxty.model.Patient;
import com.company.ydxty.ui.card.ActAddDesc;
import com.company.ydxty.ui.card.ActPatientCard3;
import com.company.ydxty.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 医生资料
 * */
public class ActDoctorInfo extends BaseActivity {

	private WebView webView;

	/**
	 * Stays null until HttpTask gets a success code, and is never set back to null afterwards.
	 * doFollow chooses its target screen by testing it.
	 */
	Patient patient = null;
	Doctor doctor = null;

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
		// Runs on every resume, including the first one after onCreate and each return from a
		// started screen, so the request is sent again each time the screen comes to the front.
		HttpTask task = new HttpTask();
		task.execute(new BaseReq());
	}

	public void doFollow(View view){
		// Both branches add doctorId only when doctor is set; only the ActPatientCard3 branch also
		// adds the patient.
		if(patient != null){
			Intent intent = new Intent(ActDoctorInfo.this, ActPatientCard3.class);
			intent.putExtra("patient", patient);
			if(doctor != null){
				intent.putExtra("doctorId", doctor.getDoctorId());
			}
			startActivityForResult(intent, RequestCode.requestbinddoctor.getCode());
		}else{
			Intent intent = new Intent(ActDoctorInfo.this, ActAddDesc.class);
			if(doctor != null){
				intent.putExtra("doctorId", doctor.getDoctorId());
			}
			startActivityForResult(intent, RequestCode.requestbinddoctor.getCode());
		}
	}

	private Button btnFollow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_doctor_detail);
		super.setTopLabel("医生资料");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);

		doctor = (Doctor)getIntent().getSerializableExtra("doctor");
		btnFollow = (Button)findViewById(R.id.btn_follow);

		// The extra defaults to false, so the button is shown unless the caller says the doctor is
		// already followed.
		if(getIntent().getBooleanExtra("isFollowed", false)){
			btnFollow.setVisibility(View.GONE);
		}else{
			btnFollow.setVisibility(View.VISIBLE);
		}

		webView = (WebView)findViewById(R.id.webview);
		//如果访问的页面中要与Javascript交互，则webView必须设置支持Javascript
		webView.getSettings().setJavaScriptEnabled(true);
		// doctor must be non-null here. Its id is appended to the query string exactly as stored.
		webView.loadUrl(HttpConstants.ADDRESS + "/appInterface/doctorInfo.action?doctorId="+doctor.getDoctorId());
	}

	private class HttpTask extends AsyncReqTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}
		@Override
		protected BaseRes doRequest(BaseReq baseReq) {
			return ContentProvider.getInstance(getApplicationContext()).getSelfPatientInfo(baseReq);
		}
		@Override
		protected void handleResponse(BaseRes baseRes) {
			// The dialog is dismissed first so that every early return below leaves no dialog
			// open. The three transport codes show the network message, SYSTEM_EXCEPTION shows the
			// system message, and all four skip parsing.
			dismissLoadingDialog();
			if(HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(baseRes.getCode())){
				//网络不给力
				makeText("网络不给力");
				return;
			}else if(HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(baseRes.getCode())){
				makeText("网络不给力");
				return;
			}else if(HttpResponseCode.HTTP_EXCEPTION.equals(baseRes.getCode())){
				makeText("网络不给力");
				return;
			}else if(HttpResponseCode.SYSTEM_EXCEPTION.equals(baseRes.getCode())){
				//系统异常
				makeText("系统异常");
				return;
			}

			try {
				String xml = baseRes.getXml();
				InputStream inputStream = new ByteArrayInputStream(xml.getBytes());
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(inputStream, "UTF-8");
				int eventType = parser.getEventType();
				while(eventType != XmlPullParser.END_DOCUMENT){
					switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							if("resp".equals(parser.getName())){
								break;
							}
							if("code".equals(parser.getName())){
								baseRes.setCode(parser.getAttributeValue(0));
								eventType = parser.next();
							}else if("desc".equals(parser.getName())){
								baseRes.setDesc(parser.getAttributeValue(0));
								eventType = parser.next();
							}
							break;
						case XmlPullParser.END_TAG:
							if("resp".equals(parser.getName())){
								break;
							}
							break;
					}
					eventType = parser.next();
				}

				// Only a success code changes state. Any other code is logged with its desc, and
				// nothing is shown to the user.
				if(HttpResponseCode.SUCCESS.equals(baseRes.getCode())){
					patient = new Patient();
				}else{
					LogUtil.logd(getClass(), "dsec = " + baseRes.getDesc());
				}
			} catch (Exception e) {
				//解析xml数据异常
				LogUtil.loge(getClass(), "xml解析异常");
				makeText("系统异常");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			if(requestCode == RequestCode.requestbinddoctor.getCode()){
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
