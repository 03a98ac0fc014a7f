/*
 * Pre-registers a patient from a form. onCreate binds five EditTextWithDel inputs and the submit
 * button, which is wired to this activity's onClick. onClick calls addPatient, which requires a
 * non-empty name and mobile, copies all five raw strings into an AddPatientReq and starts
 * HttpTask. The task shows a loading dialog and sends the request through
 * ContentProvider.addPatient. handleResponse maps transport failures to toasts; otherwise it reads
 * the code and desc attributes from the reply XML and toasts success or the returned description.
 */
package com.company.ydxty.ui.doctor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.Button;

import com.company.ydxty.AsyncReqTask;
import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.http.HttpResponseCode;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.AddPatientReq;
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;
import com.company.ydxty.ui.widget.EditTextWithDel;
import com.company.ydxty.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 *
 * 功能： 预登记用户
 *
 */
@SuppressLint("NewApi")
public class ActPatientAdd extends BaseActivity implements View.OnClickListener{

	/**
	 * Assigned in onCreate; addPatient reads the inputs, so it can only run after onCreate has
	 * bound them.
	 */
	private Button btnSubmit;
	private EditTextWithDel etName;
	private EditTextWithDel etMobile;
	private EditTextWithDel etHeight;
	private EditTextWithDel etAge;
	private EditTextWithDel etWeight;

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
		super.setContentView(R.layout.act_patient_add);
		super.setTopLabel("预登记用户");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		etName = (EditTextWithDel) findViewById(R.id.etName);
		etMobile = (EditTextWithDel) findViewById(R.id.etMobile);
		etAge = (EditTextWithDel) findViewById(R.id.etAge);
		etHeight = (EditTextWithDel) findViewById(R.id.etHeight);
		etWeight = (EditTextWithDel) findViewById(R.id.etWeight);
	}

	/**
	 * Only name and mobile are checked; age, height and weight go out as typed, even when empty.
	 * For example, name "A" with an empty mobile toasts 手机不能为空 and sends nothing.
	 */
	public void addPatient(){
		String name = etName.getText().toString();
		String mobile = etMobile.getText().toString();
		String age = etAge.getText().toString();//年龄
		String height = etHeight.getText().toString();//身高
		String weight = etWeight.getText().toString();//体重

		// TextUtils.isEmpty is true only for null or zero length, so a name made only of spaces
		// passes.
		if(TextUtils.isEmpty(name)){
			makeText("姓名不能为空");
			return;
		}

		if(TextUtils.isEmpty(mobile)){
			makeText("手机不能为空");
			return;
		}

		AddPatientReq req = new AddPatientReq();
		req.setName(name);
		req.setAge(age);
		req.setFhight(height);
		req.setFweithg(weight);
		req.setPmobile(mobile);

		// A new task is created for each submit.
		HttpTask task = new HttpTask();
		task.execute(req);
	}

	@Override
	public void onClick(View v) {
		// Only btnSubmit is registered with this listener in onCreate.
		switch(v.getId()){
			case R.id.btnSubmit:
				addPatient();
				break;
		}
	}

	private class HttpTask extends AsyncReqTask{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected BaseRes doRequest(BaseReq req) {
			return ContentProvider.getInstance(getApplicationContext()).addPatient((AddPatientReq) req);
		}

		@Override
		protected void handleResponse(BaseRes baseRes) {
			dismissLoadingDialog();

			// Transport failures are reported before any parsing; every other code goes on to
			// parsing, where the XML's code element replaces it.
			if (HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(baseRes.getCode())) {//网络异常
				makeText("网络不给力");
			} else if (HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(baseRes.getCode())) {
				makeText("网络不给力");
			} else if (HttpResponseCode.HTTP_EXCEPTION.equals(baseRes.getCode())) {
				makeText("网络不给力");
			} else if (HttpResponseCode.SYSTEM_EXCEPTION.equals(baseRes.getCode())) {
				makeText("系统异常");
			} else {
				try {
					String xml = baseRes.getXml();
					InputStream input = new ByteArrayInputStream(xml.getBytes());
					int event;

					XmlPullParser pullParser = Xml.newPullParser();
					pullParser.setInput(input, "UTF-8");
					event = pullParser.getEventType();
					while (event != XmlPullParser.END_DOCUMENT) {
						switch (event) {
							case XmlPullParser.START_DOCUMENT:
								break;
							case XmlPullParser.START_TAG:
								// Both values come from the first attribute of the tag. The extra
								// next() skips the event that follows the start tag, such as the
								// END_TAG of an empty element.
								if ("code".equals(pullParser.getName())) {
									baseRes.setCode(pullParser.getAttributeValue(0));
									pullParser.next();
								} else if ("desc".equals(pullParser.getName())) {
									baseRes.setDesc(pullParser.getAttributeValue(0));
									pullParser.next();
								}
								break;
							case XmlPullParser.END_TAG:
								break;
						}
						event = pullParser.next();
					}

					// On success the activity only toasts; it stays open and the inputs keep their
					// text.
					if (HttpResponseCode.SUCCESS.equals(baseRes.getCode())) {
						makeText("登记成功！");
					} else {
						makeText(baseRes.getDesc());
					}
				} catch (Exception e) {
					// A null XML string or a tag without attributes lands here, and the user sees
					// 系统异常.
					LogUtil.loge(getClass(), "xml解析异常");
					makeText("系统异常");
				}

			}
		}
	}
}
