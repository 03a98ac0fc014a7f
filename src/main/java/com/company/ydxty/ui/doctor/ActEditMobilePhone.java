/*
 * Lets the user change the phone number bound to the account, in two network steps. sendSmsCode
 * asks the server to text a verification code to the typed number, and doModify sends the new
 * number plus a password hash keyed by that code. Both requests run in AsyncReqTask subclasses,
 * and both read the server's XML reply the same way, filling code and desc on the response. On
 * success the new number is saved as the stored account and the screen closes; any other outcome
 * shows the server's description as a toast.
 */
package com.company.ydxty.ui.doctor;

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
import com.company.ydxty.http.domain.UpdateMobileReq;
import com.company.ydxty.ui.widget.EditTextWithDel;
import com.company.ydxty.util.MD5;
import com.company.ydxty.util.PreferenceConstants;
import com.company.ydxty.util.PreferenceUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/*
 * 修改绑定手机页面
 */
public class ActEditMobilePhone extends BaseActivity {
	private EditTextWithDel etMobile, etPassword, etSmsCode;
	private Button btnSendSmsCode;
	/**
	 * Set only after the server confirms a code was sent, and never cleared here, so later taps on
	 * the send button in this screen make no request.
	 */
	boolean isSend = false;

	@Override
	public void doClickLeftBtn(View v) {
		finish();
	}

	@Override
	public void doClickRightBtn(View v) {

	}

	public void sendSmsCode(View v) {
		// An empty number is rejected locally with a toast, and no request is built.
		if (!isSend) {
			String newmobile = etMobile.getText().toString();
			if (TextUtils.isEmpty(newmobile)) {
				makeText("手机号码不能为空!");
			} else {
				BaseReq req = new BaseReq();
				req.setMobile(newmobile);
				SendSmsCodeTask task = new SendSmsCodeTask();
				task.execute(req);
			}
		}

	}

	/**
	 * Checks the fields in a fixed order (number, code, password) and reports only the first empty
	 * one, so the user fixes one field at a time.
	 */
	public void doModify(View v) {
		String newmobile = etMobile.getText().toString();
		String password = etPassword.getText().toString();
		String smscodeString = etSmsCode.getText().toString();

		if (TextUtils.isEmpty(newmobile)) {
			makeText("新手机号码不能为空！");
		} else if (TextUtils.isEmpty(smscodeString)) {
			makeText("验证码不能为空!");
		} else if (TextUtils.isEmpty(password)) {
			makeText("密码不能为空！");
		} else {
			UpdateMobileReq req = new UpdateMobileReq();
			req.setSy(smscodeString);// 短信验证码
			// The plain password is never sent: the hash covers the password followed by the code,
			// so "abc" with code "1234" hashes "abc1234".
			req.setPassword(new MD5().getMD5ofStr(password + req.getSy()));
			req.setNewMobile(newmobile);
			HttpTask task = new HttpTask();
			task.execute(req);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_edit_mobile);
		super.setTopLabel("修改绑定手机");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
		etMobile = (EditTextWithDel) findViewById(R.id.etMobile);
		etPassword = (EditTextWithDel) findViewById(R.id.etPassword);
		etSmsCode = (EditTextWithDel) findViewById(R.id.etCode);
		btnSendSmsCode = (Button) findViewById(R.id.btn_smscode);
	}

	/**
	 * Shows the loading dialog before the update request and closes it in handleResponse on every
	 * path.
	 */
	class HttpTask extends AsyncReqTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected BaseRes doRequest(BaseReq req) {
			return ContentProvider.getInstance(getApplicationContext()).updateMobile((UpdateMobileReq) req);
		}

		@Override
		protected void handleResponse(BaseRes response) {
			// Any failure in reading or parsing the reply, including a null XML string, lands in
			// the catch and is shown as a toast.
			try {
				String result = response.getXml();
				InputStream is = new ByteArrayInputStream(result.getBytes());
				XmlPullParser xmlPullParser = Xml.newPullParser();
				xmlPullParser.setInput(is, "UTF-8");
				int type;
				type = xmlPullParser.getEventType();
				// Only the first attribute of the code and desc tags is read; the resp tag is
				// matched but adds nothing.
				while (type != XmlPullParser.END_DOCUMENT) {
					switch (type) {
					case XmlPullParser.START_TAG:
						if ("resp".equals(xmlPullParser.getName())) {
						} else if ("code".equals(xmlPullParser.getName())) {
							response.setCode(xmlPullParser.getAttributeValue(0));
							// Consumes one extra event after the tag, on top of the next() at the
							// end of the loop.
							type = xmlPullParser.next();
						} else if ("desc".equals(xmlPullParser.getName())) {
							response.setDesc(xmlPullParser.getAttributeValue(0));
							type = xmlPullParser.next();
						}
						break;
					}
					type = xmlPullParser.next();
				}
				// Only the exact success code counts as success; a missing code tag leaves the
				// code unset and falls through to the desc toast.
				if (HttpResponseCode.SUCCESS.equals(response.getCode())) {
					makeText("修改成功！");
					// Later requests and the next login use the stored account.
					PreferenceUtils.setPrefString(ActEditMobilePhone.this, PreferenceConstants.USER_ACCOUNT, etMobile.getText().toString());
					ActEditMobilePhone.this.finish();
				} else {
					makeText(response.getDesc());
				}
			} catch (Exception e) {
				e.printStackTrace();
				makeText(e.getMessage());
			}
			// Runs after both the try and the catch, so the dialog closes whatever the outcome.
			dismissLoadingDialog();
		}
	}

	/**
	 * Requests the verification code for the number typed in etMobile and marks the code as sent
	 * on success.
	 */
	class SendSmsCodeTask extends AsyncReqTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected BaseRes doRequest(BaseReq req) {
			return ContentProvider.getInstance(getApplicationContext()).sendSmsCode(req);
		}

		@Override
		protected void handleResponse(BaseRes response) {
			try {
				String result = response.getXml();
				InputStream is = new ByteArrayInputStream(result.getBytes());
				XmlPullParser xmlPullParser = Xml.newPullParser();
				xmlPullParser.setInput(is, "UTF-8");
				int type;
				type = xmlPullParser.getEventType();
				while (type != XmlPullParser.END_DOCUMENT) {
					switch (type) {
					case XmlPullParser.START_TAG:
						if ("resp".equals(xmlPullParser.getName())) {
						} else if ("code".equals(xmlPullParser.getName())) {
							response.setCode(xmlPullParser.getAttributeValue(0));
							type = xmlPullParser.next();
						} else if ("desc".equals(xmlPullParser.getName())) {
							response.setDesc(xmlPullParser.getAttributeValue(0));
							type = xmlPullParser.next();
						}
						break;
					}
					type = xmlPullParser.next();
				}
				if (HttpResponseCode.SUCCESS.equals(response.getCode())) {
					makeText("短信验证码已发送，20分钟有效，请注意查收！");
					// The button label changes, but with isSend now true, sendSmsCode ignores
					// further taps.
					btnSendSmsCode.setText("短信已发送");
					isSend = true;
				} else {
					makeText(response.getDesc());
				}
			} catch (Exception e) {
				makeText(e.getMessage());
			}
			dismissLoadingDialog();
		}
	}
}
