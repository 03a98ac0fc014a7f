/*
 * Logs a user in from two fields that are pre-filled from preferences. The password is hashed
 * together with the sy value and sent through an AsyncReqTask subclass. The response XML is
 * pull-parsed into the LoginRes and a list of Device objects. The final code then picks the next
 * screen: doctor home, patient home, unbound-device screen, department selection, or pending
 * review. A successful return from registration repeats the same login with the stored
 * credentials.
 */
package com.company.ydxty.ui.login;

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
import com.company.ydxty.http.domain.LoginRes;
import com.company.ydxty.model.Device;
import com.company.ydxty.model.Doctor;
import com.company.ydxty.ui.index.ActDepartment;
import com.company.ydxty.ui.index.ActDoctorIndex;
import com.company.ydxty.ui.index.ActPatientIndex;
import com.company.ydxty.ui.index.ActUnReview;
import com.company.ydxty.ui.index.ActUnboundDevice;
import com.company.ydxty.ui.register.ActForgetPassword;
import com.company.ydxty.ui.register.ActRegisterIndex;
import com.company.ydxty.ui.widget.EditTextWithDel;
import com.company.ydxty.util.LogUtil;
import com.company.ydxty.util.MD5;
import com.company.ydxty.util.PreferenceConstants;
import com.company.ydxty.util.PreferenceUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 用户登录
 */
public class ActLogin extends BaseActivity {
	private EditTextWithDel etUsername;
	private EditTextWithDel etPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_login);
		super.setTopLabel("用户登录");

		etUsername = (EditTextWithDel) findViewById(R.id.etUserName);
		etPassword = (EditTextWithDel) findViewById(R.id.etPassWord);

		// The empty default leaves both fields blank when nothing has been saved yet.
		String username = PreferenceUtils.getPrefString(this, PreferenceConstants.USER_ACCOUNT, "");
		String password = PreferenceUtils.getPrefString(this, PreferenceConstants.USER_PASSWORD, "");

		etUsername.setText(username);
		etPassword.setText(password);
	}

	@Override
	public void doClickLeftBtn(View view) {
		finish();
	}

	@Override
	public void doClickRightBtn(View view) {
	}

	public void doRegister(View view) {
		Intent intent = new Intent(this, ActRegisterIndex.class);
		// The request code lets onActivityResult recognise the return from registration. Only this
		// code is acted on there; the forgot-password result is ignored.
		startActivityForResult(intent, RequestCode.requestregister.getCode());
	}

	public void doForgetpassword(View view) {
		Intent intent = new Intent(this, ActForgetPassword.class);
		startActivityForResult(intent, RequestCode.requestforgetpassword.getCode());
	}

	public void doLogin(View view) {
		String userName = etUsername.getText().toString();
		String passWord = etPassword.getText().toString();

		// The username is checked first, so at most one message shows per tap and no request is
		// sent.
		if (TextUtils.isEmpty(userName)) {
			makeText("用户名不能为空!");
		} else if (TextUtils.isEmpty(passWord)) {
			makeText("密码不能为空!");
		} else {
			MD5 md5 = new MD5();
			BaseReq baseReq = new BaseReq();
			baseReq.setMobile(userName);
			baseReq.setSy("1234");
			// The hash input is the typed password followed by the sy value, for example
			// getMD5ofStr("abc1234") for "abc". onActivityResult builds the same request, so both
			// places must change together.
			baseReq.setPassword(md5.getMD5ofStr(passWord + baseReq.getSy()));

			HttpTask task = new HttpTask();
			task.execute(baseReq);
		}
	}

	private class HttpTask extends AsyncReqTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown here and dismissed first thing in handleResponse, so every
			// outcome, including error codes and parse failures, clears it.
			showLoadingDialog();
		}

		@Override
		protected BaseRes doRequest(BaseReq baseReq) {
			ContentProvider service = ContentProvider.getInstance(getApplicationContext());
			return service.login(baseReq);
		}

		@Override
		protected void handleResponse(BaseRes baseRes) {
			dismissLoadingDialog();
			// This cast relies on ContentProvider.login returning a LoginRes.
			LoginRes loginRes = (LoginRes) baseRes;
			// These checks read the code set on the response before any XML is parsed. All three
			// network codes show the same message.
			if (HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(loginRes.getCode())) {
				makeText("网络不给力");
			} else if (HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(loginRes.getCode())) {
				makeText("网络不给力");
			} else if (HttpResponseCode.HTTP_EXCEPTION.equals(loginRes.getCode())) {
				makeText("网络不给力");
			} else if (HttpResponseCode.SYSTEM_EXCEPTION.equals(loginRes.getCode())) {
				makeText("系统异常");
			} else {
				try {
					String xmlString = baseRes.getXml();
					InputStream is = new ByteArrayInputStream(xmlString.getBytes());
					XmlPullParser pullParser = Xml.newPullParser();
					pullParser.setInput(is, "UTF-8");
					// The parse walks the whole document once; the branch decision is made only
					// after END_DOCUMENT.
					int event = pullParser.getEventType();
					List<Device> devices = new ArrayList<Device>();
					Device device = null;// 配对的设备
					while (event != XmlPullParser.END_DOCUMENT) {
						switch (event) {
						case XmlPullParser.START_DOCUMENT:
							break;
						// For each known tag, the value comes from its first attribute. Top-level
						// tags fill loginRes, while patient-level tags fill the current device.
						// The extra next() steps past the tag's own event before the loop's next()
						// advances again.
						case XmlPullParser.START_TAG:
							if ("patient".equals(pullParser.getName())) {
								// A patient start tag opens a new Device that later tags fill
								// until its end tag. For example, two patient elements yield two
								// devices in document order.
								device = new Device();
							} else if ("id".equals(pullParser.getName())) {
								loginRes.setId(pullParser.getAttributeValue(0));
								pullParser.next();
							} else if ("code".equals(pullParser.getName())) {
								// A code tag in the body overwrites the code checked above, so the
								// branches below go by the parsed value.
								loginRes.setCode(pullParser.getAttributeValue(0));
								pullParser.next();
							} else if ("name".equals(pullParser.getName())) {
								loginRes.setName(pullParser.getAttributeValue(0));
								pullParser.next();
							} else if ("desc".equals(pullParser.getName())) {
								loginRes.setDesc(pullParser.getAttributeValue(0));
								pullParser.next();
							} else if ("userType".equals(pullParser.getName())) {
								loginRes.setUserType(pullParser.getAttributeValue(0));
								pullParser.next();
							} else if ("patientId".equals(pullParser.getName())) {
								device.setPatientId(pullParser.getAttributeValue(0));
								pullParser.next();
							} else if ("patientType".equals(pullParser.getName())) {
								device.setPatientType(pullParser.getAttributeValue(0));
								pullParser.next();
							} else if ("relationShip".equals(pullParser.getName())) {
								device.setRelationShip(pullParser.getAttributeValue(0));
								pullParser.next();
							} else if ("isPrimary".equals(pullParser.getName())) {
								// This and the next two flags are true only when the attribute is
								// exactly "1"; any other value gives false.
								device.setPrimary("1".equals(pullParser.getAttributeValue(0)));
								pullParser.next();
							} else if ("isReceiveMessage".equals(pullParser.getName())) {
								device.setReceiveMessage("1".equals(pullParser.getAttributeValue(0)));
								pullParser.next();
							} else if ("isCurrentDevice".equals(pullParser.getName())) {
								device.setCurrentDevice("1".equals(pullParser.getAttributeValue(0)));
								pullParser.next();
							} else if ("pmobile".equals(pullParser.getName())) {
								device.setPmobile(pullParser.getAttributeValue(0));
								pullParser.next();
							} else if ("sn".equals(pullParser.getName())) {
								device.setSn(pullParser.getAttributeValue(0));
								pullParser.next();
							} else if ("deviceMobile".equals(pullParser.getName())) {
								device.setDeviceMobile(pullParser.getAttributeValue(0));
								pullParser.next();
							} else if ("leftPage".equals(pullParser.getName())) {
								device.setLeftPage(pullParser.getAttributeValue(0));
								pullParser.next();
							} else if ("technicalTitle".equals(pullParser.getName())) {
								loginRes.setTechnicalTitle(pullParser.getAttributeValue(0));
								pullParser.next();
							} else if ("hospital".equals(pullParser.getName())) {
								loginRes.setHospital(pullParser.getAttributeValue(0));
								pullParser.next();
							} else if ("department".equals(pullParser.getName())) {
								loginRes.setDepartment(pullParser.getAttributeValue(0));
								pullParser.next();
							} else if ("expertIn".equals(pullParser.getName())) {
								loginRes.setExpertIn(pullParser.getAttributeValue(0));
								pullParser.next();
							} else if ("doctorId".equals(pullParser.getName())) {
								loginRes.setDoctorId(pullParser.getAttributeValue(0));
								pullParser.next();
							}
							break;
						case XmlPullParser.END_TAG:
							if ("patient".equals(pullParser.getName())) {
								// Only a closing patient tag adds the device, so a device is
								// stored only once its element is complete.
								devices.add(device);
							}
							break;
						default:
							break;
						}

						event = pullParser.next();
					}

					if (HttpResponseCode.SUCCESS.equals(loginRes.getCode())) {
						// 保存登录用户名密码
						String username = etUsername.getText().toString();
						String password = etPassword.getText().toString();
						// The success, NOT_COMPLETE and NOT_REVIEW branches all save the typed
						// account and password plus the returned name, so the next launch
						// pre-fills the fields.
						PreferenceUtils.setPrefString(ActLogin.this, PreferenceConstants.USER_ACCOUNT, username);
						PreferenceUtils.setPrefString(ActLogin.this, PreferenceConstants.USER_PASSWORD, password);
						PreferenceUtils.setPrefString(ActLogin.this, PreferenceConstants.USER_NAME, loginRes.getName());

						// A userType of "1" builds a Doctor from the parsed fields and passes it
						// as the "doctor" extra. Any other value takes the device path.
						if (TextUtils.equals("1", loginRes.getUserType())) {//医生用户
							Doctor doctor = new Doctor();
							doctor.setDoctorId(loginRes.getDoctorId());
							doctor.setName(loginRes.getName());
							doctor.setTechnicalTitle(loginRes.getTechnicalTitle());
							doctor.setHospital(loginRes.getHospital());
							doctor.setDepartment(loginRes.getDepartment());
							doctor.setExpertIn(loginRes.getExpertIn());
							
							Intent intent = new Intent(ActLogin.this, ActDoctorIndex.class);
							intent.putExtra("doctor", doctor);
							startActivity(intent);
							finish();
						} else {
							// Deleting before adding replaces the stored devices with exactly
							// those from this login rather than merging them.
							DeviceManager.getInstance(getApplicationContext()).deleteDevices();
							DeviceManager.getInstance(getApplicationContext()).addDevices(devices);
							
							// The stored devices decide the destination: the patient home when a
							// current device exists, otherwise the unbound-device screen.
							boolean b= DeviceManager.getInstance(getApplicationContext()).existCurrentDevice();
							if(b){
								Intent intent = new Intent(ActLogin.this, ActPatientIndex.class);
								startActivity(intent);
								finish();
							}else{
								Intent intent = new Intent(ActLogin.this, ActUnboundDevice.class);
								startActivity(intent);
								finish();
							}
						}
					} else if (HttpResponseCode.NOT_COMPLETE.equals(loginRes.getCode())) {
						//跳转选择科室界面
						// 保存登录用户名密码
						String username = etUsername.getText().toString();
						String password = etPassword.getText().toString();
						PreferenceUtils.setPrefString(ActLogin.this, PreferenceConstants.USER_ACCOUNT, username);
						PreferenceUtils.setPrefString(ActLogin.this, PreferenceConstants.USER_PASSWORD, password);
						PreferenceUtils.setPrefString(ActLogin.this, PreferenceConstants.USER_NAME, loginRes.getName());
						
						Intent intent = new Intent(ActLogin.this, ActDepartment.class);
						// The department screen receives type "1" as a string extra.
						intent.putExtra("type", "1");
						startActivity(intent);
						finish();
					} else if (HttpResponseCode.NOT_REVIEW.equals(loginRes.getCode())) {
						//跳转至未审核界面
						// 保存登录用户名密码
						String username = etUsername.getText().toString();
						String password = etPassword.getText().toString();
						PreferenceUtils.setPrefString(ActLogin.this, PreferenceConstants.USER_ACCOUNT, username);
						PreferenceUtils.setPrefString(ActLogin.this, PreferenceConstants.USER_PASSWORD, password);
						PreferenceUtils.setPrefString(ActLogin.this, PreferenceConstants.USER_NAME, loginRes.getName());
						
						Intent intent = new Intent(ActLogin.this, ActUnReview.class);
						startActivity(intent);
						finish();
					} else {
						// Any other code shows the server's desc text as the message.
						makeText(loginRes.getDesc());
					}
				} catch (Exception e) {
					// Any failure while parsing or routing is logged and shown as a generic
					// message instead of ending the activity.
					e.printStackTrace();
					LogUtil.loge(getClass(), "xml解析异常");
					makeText("系统异常");
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from registration triggers the automatic login; other results
		// leave the screen unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == RequestCode.requestregister.getCode()) {
				// 注册成功
				String username = PreferenceUtils.getPrefString(this, PreferenceConstants.USER_ACCOUNT, "");
				String password = PreferenceUtils.getPrefString(this, PreferenceConstants.USER_PASSWORD, "");

				etUsername.setText(username);
				etPassword.setText(password);
				
				// If either stored value is empty, the fields are still filled but no request is
				// sent.
				if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password)){
					return ;
				}
				
				MD5 md5 = new MD5();
				BaseReq baseReq = new BaseReq();
				baseReq.setMobile(username);
				baseReq.setSy("1234");
				baseReq.setPassword(md5.getMD5ofStr(password + baseReq.getSy()));

				HttpTask task = new HttpTask();
				task.execute(baseReq);
			}
		}
	}
}
