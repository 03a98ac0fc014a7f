/*
 * Resets a forgotten password in two server round trips: the user enters a mobile number and asks
 * for an SMS code, then enters that code and a new password twice and submits. Each round trip
 * runs in an AsyncReqTask subclass. Its doRequest calls ContentProvider. Its handleResponse parses
 * the returned XML, copies the first attribute of the code and desc elements into the response,
 * and compares code with HttpResponseCode.SUCCESS. The isSend flag links SendSmsCodeTask to
 * sendSmsCode, and a successful reset returns RESULT_OK to the caller.
 */
package com.company.ydxty.ui.register;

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
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;
import com.company.ydxty.http.domain.UpdatePasswordReq;
import com.company.ydxty.ui.widget.EditTextWithDel;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * 忘记密码
 * 
 */
public class ActForgetPassword extends BaseActivity {

	private Button btnSendSmsCode;
	private EditTextWithDel etUserName, etPassword, etMakeSurePassWord, etSmsCode;
	/**
	 * Set to true only after the server confirms an SMS was sent and never cleared here, so a code
	 * can be requested once per instance of this screen.
	 */
	boolean isSend = false;

	@Override
	public void doClickLeftBtn(View v) {
		finish();
	}

	@Override
	public void doClickRightBtn(View v) {
	}
	
	/**
	 * 发送短信验证码
	 * @param v
	 */
	public void sendSmsCode(View v){
		// Once a send has succeeded, further taps do nothing: no toast and no request.
		if(!isSend){
			String userName = etUserName.getText().toString();
			if (TextUtils.isEmpty(userName)) {
				makeText("手机号码不能为空!");
				return;
			}
	
			// Requesting a code needs only the mobile number, so a plain BaseReq carries it.
			BaseReq req = new BaseReq();
			req.setMobile(userName);
	
			SendSmsCodeTask task = new SendSmsCodeTask();
			task.execute(req);
		}
	}
	
	/**
	 * 提交重置密码
	 * @param v
	 */
	public void doRegister(View v){
		String userName = etUserName.getText().toString();
		String password = etPassword.getText().toString();
		String makesurePwd = etMakeSurePassWord.getText().toString();
		String msCode = etSmsCode.getText().toString();

		// Checks run in a fixed order and stop at the first failure, so the user sees one toast at
		// a time. For example, with both the code and the password empty, only the code message
		// appears.
		if (TextUtils.isEmpty(userName)) {
			makeText("手机号码不能为空!");
			return;
		} 
		
		if (TextUtils.isEmpty(msCode)) {
			makeText("验证码不能为空!");
			return;
		}
		
		if (TextUtils.isEmpty(password)) {
			makeText("密码不能为空!");
			return;
		}

		if (TextUtils.isEmpty(makesurePwd)) {
			makeText("确认密码不能为空!");
			return;
		}

		// Both values are known to be non-empty here, so this catches only a real mismatch between
		// the two entries.
		if ( !TextUtils.equals(password, makesurePwd)) {
			makeText("两次输入密码不一致!");
			return;
		}
		
		UpdatePasswordReq req = new UpdatePasswordReq();
		req.setNewPassword(password);
		req.setMobile(userName);
		// The SMS code the user typed travels in the sy field of the request.
		req.setSy(msCode);
		
		HttpTask task = new HttpTask();
		task.execute(req);
	}
	
	/**
	 * Submits the reset request built by doRegister and closes the screen when the server reports
	 * success.
	 */
	class HttpTask extends AsyncReqTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected BaseRes doRequest(BaseReq req) {
			// The cast holds because in this class only doRegister starts this task, and it always
			// passes an UpdatePasswordReq.
			UpdatePasswordReq vo = (UpdatePasswordReq) req;
			return ContentProvider.getInstance(getApplicationContext())
					.findPassword(vo);
		}

		@Override
		protected void handleResponse(BaseRes res) {
			try {
				String xml = res.getXml();
				InputStream inputStream = new ByteArrayInputStream(
						xml.getBytes());
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(inputStream, "UTF-8");
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						// Expects a reply like a resp root wrapping code and desc elements. Each
						// value comes from the element's first attribute, whatever that attribute
						// is called.
						if (!"resp".equals(parser.getName())) {
							if ("code".equals(parser.getName())) {
								res.setCode(parser.getAttributeValue(0));
								eventType = parser.next();
							} else if ("desc".equals(parser.getName())) {
								res.setDesc(parser.getAttributeValue(0));
								eventType = parser.next();
							}
						}
						break;

					default:
						break;
					}
					eventType = parser.next();
				}

				// When the server sends any code other than SUCCESS, its desc text is shown
				// instead.
				if (HttpResponseCode.SUCCESS.equals(res.getCode())) {
					makeText("密码重置成功！");
					setResult(RESULT_OK);
					finish();
				} else {
					makeText(res.getDesc());
				}
			} catch (Exception e) {
				makeText(e.getMessage());
			}
			// This sits outside the try, so the loading dialog is dismissed on success, on server
			// error and after an exception.
			dismissLoadingDialog();
		}

	}
	
	/**
	 * 请求短信验证码
	 */
	class SendSmsCodeTask extends AsyncReqTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected BaseRes doRequest(BaseReq req) {
			// The response is handled by the same attribute-based XML parsing used in HttpTask.
			return ContentProvider.getInstance(getApplicationContext())
					.sendSmsCode(req);
		}

		@Override
		protected void handleResponse(BaseRes res) {
			try {
				String xml = res.getXml();
				InputStream inputStream = new ByteArrayInputStream(
						xml.getBytes());
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(inputStream, "UTF-8");
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if (!"resp".equals(parser.getName())) {
							if ("code".equals(parser.getName())) {
								res.setCode(parser.getAttributeValue(0));
								eventType = parser.next();
							} else if ("desc".equals(parser.getName())) {
								res.setDesc(parser.getAttributeValue(0));
								eventType = parser.next();
							}
						}
						break;

					default:
						break;
					}
					eventType = parser.next();
				}

				if (HttpResponseCode.SUCCESS.equals(res.getCode())) {
					makeText("短信验证码已发送，3分钟有效，请注意查收！");
					// The button label changes so the user can see the code was sent, and isSend
					// blocks another request.
					btnSendSmsCode.setText("短信已发送");
					isSend = true;
				} else {
					makeText(res.getDesc());
				}
			} catch (Exception e) {
				makeText(e.getMessage());
			}
			dismissLoadingDialog();
		}

	}

	/**
	 * The four input fields and the button must be bound here before sendSmsCode, doRegister or
	 * SendSmsCodeTask read them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_forget_password);
		super.setTopLabel("忘记密码");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
		btnSendSmsCode = (Button) findViewById(R.id.btn_smscode);
		
		etUserName = (EditTextWithDel) findViewById(R.id.etUserName);
		etPassword = (EditTextWithDel) findViewById(R.id.etPassWord);
		etMakeSurePassWord = (EditTextWithDel) findViewById(R.id.etMakeSurePassWord);
		etSmsCode = (EditTextWithDel) findViewById(R.id.etCode);
	}
}
