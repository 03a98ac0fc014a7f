/*
 * Lets the user change the login password, guarded by an SMS code sent to the typed phone number.
 * sendSmsCode asks the server for a code; on success it starts a Timer whose task posts to
 * mHandler once a second, and the handler counts down on the button, keeping it unclickable until
 * count reaches zero. doModify sends the new password, the number, the code and a hash of the old
 * password keyed by that code. Both replies are parsed from XML into code and desc, and a
 * successful change stores the new password, returns RESULT_OK and closes the screen. onDestroy
 * stops the timer so no ticks arrive after the screen is gone.
 */
package com.company.ydxty.ui.doctor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.company.ydxty.util.MD5;
import com.company.ydxty.util.PreferenceConstants;
import com.company.ydxty.util.PreferenceUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;

public class ActEditPassword extends BaseActivity {
	private EditTextWithDel etUserName, etOldPassword, etNewPassWord, etSmsCode;
	private Button btnSendSmsCode;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Length of the resend countdown, in one-second ticks.
	 */
	public static final int INTERVAL_TIME = 60;
	/**
	 * Remaining seconds shown on the button; the timer ticks read it and count it down, and a
	 * successful send resets it to INTERVAL_TIME.
	 */
	public int count = INTERVAL_TIME;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is null until a code has been sent, so the check is needed before cancelling.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void doClickLeftBtn(View v) {
		finish();

	}

	@Override
	public void doClickRightBtn(View v) {

	}

	/**
	 * No local flag blocks repeat sends; only the countdown, which makes the button unclickable,
	 * limits them.
	 */
	public void sendSmsCode(View v) {
		String usernameString = etUserName.getText().toString();
		if (TextUtils.isEmpty(usernameString)) {
			makeText("手机号码不能为空!");
		} else {
			BaseReq req = new BaseReq();
			req.setMobile(usernameString);
			SendSmsCodeTask task = new SendSmsCodeTask();
			task.execute(req);
		}

	}

	/**
	 * Fields are checked in the order number, code, old password, new password, and only the first
	 * empty one is reported.
	 */
	public void doModify(View v) {
		String usernameString = etUserName.getText().toString();
		String oldpasswordString = etOldPassword.getText().toString();
		String newpasswordString = etNewPassWord.getText().toString();

		String smscodeString = etSmsCode.getText().toString();

		if (TextUtils.isEmpty(usernameString)) {
			makeText("手机号码不能为空!");
		} else if (TextUtils.isEmpty(smscodeString)) {
			makeText("验证码不能为空!");
		} else if (TextUtils.isEmpty(oldpasswordString)) {
			makeText("旧密码不能为空!");
		} else if (TextUtils.isEmpty(newpasswordString)) {
			makeText("新密码不能为空!");
		} else {
			UpdatePasswordReq req = new UpdatePasswordReq();
			req.setNewPassword(newpasswordString);
			req.setMobile(usernameString);
			req.setSy(smscodeString);// 短信验证码
			// The old password is sent only as a hash of itself followed by the code ("old" with
			// code "1234" hashes "old1234"), while the new password goes as typed.
			req.setPassword(new MD5().getMD5ofStr(oldpasswordString + req.getSy()));
			HttpTask task = new HttpTask();
			task.execute(req);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_edit_password);
		super.setTopLabel("修改密码");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
		btnSendSmsCode = (Button) findViewById(R.id.btn_smscode);
		etUserName = (EditTextWithDel) findViewById(R.id.etUserName);
		etOldPassword = (EditTextWithDel) findViewById(R.id.etOldPassWord);
		etNewPassWord = (EditTextWithDel) findViewById(R.id.etNewPassWord);
		etSmsCode = (EditTextWithDel) findViewById(R.id.etCode);
	}

	class HttpTask extends AsyncReqTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected BaseRes doRequest(BaseReq req) {
			return ContentProvider.getInstance(getApplicationContext()).updatePassword((UpdatePasswordReq) req);
		}

		@Override
		protected void handleResponse(BaseRes response) {
			// A null reply string or a parse error ends in the catch, and the loading dialog is
			// still dismissed afterwards.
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
							// Consumes one more event beyond the one the loop's own next() reads.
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
					makeText("密码修改成功！");
					// Later requests and the next login sign with the stored password.
					PreferenceUtils.setPrefString(ActEditPassword.this, PreferenceConstants.USER_PASSWORD, etNewPassWord.getText().toString());
					// Lets the calling screen tell a completed change from a back press.
					ActEditPassword.this.setResult(RESULT_OK);
					ActEditPassword.this.finish();
				} else {
					makeText(response.getDesc());
				}
			} catch (Exception e) {
				makeText(e.getMessage());
			}
			dismissLoadingDialog();
		}
	}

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
					makeText("短信验证码已发送，3分钟有效，请注意查收！");
					// A second successful send cancels the running countdown before starting a new
					// one, so two timers never tick the same counter.
					if (timer != null) {
						timer.cancel();
					}
					timer = new Timer();
					timerTask = new MyTimerTask();
					// First tick after 200 ms, then one every 1000 ms.
					timer.schedule(timerTask, 200, 1000);
					// The reset comes right after scheduling; the first tick is 200 ms away, so
					// the count starts at 60.
					count = INTERVAL_TIME;
				} else {
					makeText(response.getDesc());
				}
			} catch (Exception e) {
				makeText(e.getMessage());
			}
			dismissLoadingDialog();
		}
	}

	/**
	 * Runs on the Timer's background thread, so it only posts a message and leaves the views to
	 * mHandler.
	 */
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Built while the activity is being created, so its messages are handled on the main thread,
	 * where the button may be changed.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Counting from 60, ticks show "60s" down to "1s", and the 61st tick, about 60.2 s
			// after sending, finds 0, stops the timer and enables the button again.
			if (count == 0) {
				timer.cancel();
				timerTask.cancel();
				btnSendSmsCode.setText("重新获取");
				btnSendSmsCode.setClickable(true);
				btnSendSmsCode.setTextColor(getResources().getColor(R.color.white));
			} else {

				btnSendSmsCode.setText("重新获取(" + count + "s)");
				btnSendSmsCode.setClickable(false);
				btnSendSmsCode.setTextColor(getResources().getColor(R.color.white));
				count--;
			}
		}

	};
}
