/*
 * Form for a doctor's name, hospital and department, prefilled from the "doctor" extra when
 * present. The department is chosen through ActSB or ActKeshi, which return a "text" extra under
 * request code 10000. doRegister checks the fields and sends an UpdateDoctorReq through HttpTask.
 * HttpTask shows a loading dialog, posts the request, reads code and desc from the XML reply, and
 * on SUCCESS shows a message, sets result -1 and finishes.
 */
package com.company.ydxty.ui.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.TextView;

import com.company.ydxty.AsyncReqTask;
import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.http.HttpResponseCode;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;
import com.company.ydxty.http.domain.UpdateDoctorReq;
import com.company.ydxty.model.Doctor;
import com.company.ydxty.ui.widget.EditTextWithDel;
import com.company.ydxty.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class ActEditBaseInfo extends BaseActivity implements View.OnClickListener{
	
	private EditTextWithDel etHospital;
	private EditTextWithDel etName;
	private TextView etDepartment;
	private Doctor doctor;
	
	@Override
	public void doClickLeftBtn(View view) {
		finish();
	}
	
	@Override
	public void doClickRightBtn(View view) {
		
	}
	
	/**
	 * Checks name, then hospital, then department, and reports only the first empty one. The
	 * request is sent only when all three are non-empty.
	 */
	public void doRegister(View view){
		String hospital = etHospital.getText().toString();
		String name = etName.getText().toString();
		String department = etDepartment.getText().toString();
		if(TextUtils.isEmpty(name)){
			makeText("姓名不能为空！");
		}else if(TextUtils.isEmpty(hospital)){
			makeText("医院不能为空！");
		}else if(TextUtils.isEmpty(department)){
			makeText("科室不能为空！");
		}else{
			UpdateDoctorReq req = new UpdateDoctorReq();
			req.setName(name);
			req.setHospital(hospital);
			req.setDepartment(department);
			HttpTask task = new HttpTask();
			task.execute(req);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_register_doctor);
		super.setTopLabel("填写医生资料");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
		// With no doctor extra the three fields start empty.
		doctor = (Doctor) getIntent().getSerializableExtra("doctor");
		etHospital = (EditTextWithDel) findViewById(R.id.hospital);
		etName = (EditTextWithDel) findViewById(R.id.etName);
		etDepartment = (TextView) findViewById(R.id.etDepartment);
		// The department is a clickable TextView filled by a picker, not typed.
		etDepartment.setOnClickListener(this);
		if(doctor!=null){
			etHospital.setText(doctor.getHospital());
			etName.setText(doctor.getName());
			etDepartment.setText(doctor.getDepartment());
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.etDepartment){
			// i and text come from this screen's launching intent, not from an earlier pick. When
			// text is empty, ActSB opens; otherwise ActKeshi opens with text and i, where i
			// defaults to 0.
			int i = getIntent().getIntExtra("i", 0);
			
			String text = getIntent().getStringExtra("text");
			
			if(TextUtils.isEmpty(text)){
				Intent intent = new Intent(this,ActSB.class);
				startActivityForResult(intent, 10000);
			}else{
				Intent intent = new Intent(this,ActKeshi.class);
				intent.putExtra("text", text);
				intent.putExtra("i",i);
				startActivityForResult(intent, 10000);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both pickers use request code 10000, and only a -1 (RESULT_OK) result replaces the
		// department text.
		if(resultCode==-1&&requestCode==10000){
			String text = data.getStringExtra("text");
			etDepartment.setText(text);
		}
	}
	
	private class HttpTask extends AsyncReqTask{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected BaseRes doRequest(BaseReq request) {
			BaseRes res = ContentProvider.getInstance(getApplicationContext()).updateDoctor((UpdateDoctorReq)request);
			return res;
		}

		@Override
		protected void handleResponse(BaseRes response) {
			// The dialog is dismissed before any branch, so it also closes on network and system
			// errors.
			dismissLoadingDialog();
			if(HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(response.getCode())){
				makeText("网络不给力");
			}else if(HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(response.getCode())){
				makeText("网络不给力");
			}else if(HttpResponseCode.HTTP_EXCEPTION.equals(response.getCode())){
				makeText("网络不给力");
			}else if(HttpResponseCode.SYSTEM_EXCEPTION.equals(response.getCode())){
				makeText("系统异常");
			}else{
				try {
					String xml = response.getXml();
					InputStream is = new ByteArrayInputStream(xml.getBytes());
					XmlPullParser parser = Xml.newPullParser(); 
					parser.setInput(is, "UTF-8"); 
					int eventType = parser.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							// Every code and desc tag overwrites the response, so the last one in
							// the document wins.
							if("code".equals(parser.getName())){
								response.setCode(parser.getAttributeValue(0));
								parser.next();
							}else if("desc".equals(parser.getName())){
								response.setDesc(parser.getAttributeValue(0));
								parser.next();
							}
							break;
						case XmlPullParser.END_TAG:
							break;
						default:
							break;
						}
						eventType = parser.next();
					}
					// Result -1 tells the caller the update succeeded before this screen closes.
					if(HttpResponseCode.SUCCESS.equals(response.getCode())){
						ActEditBaseInfo.this.makeText("尊敬的医生，感谢你的关注，我们客服会在24小时之内联系你完成注册流程。");
						ActEditBaseInfo.this.setResult(-1);
						ActEditBaseInfo.this.finish();
					}else{
						ActEditBaseInfo.this.makeText(response.getDesc());
					}
				} catch (Exception e) {
					LogUtil.loge(getClass(), "xml解析异常");
					ActEditBaseInfo.this.makeText("系统异常");
				}
			}
		}
	}
}
