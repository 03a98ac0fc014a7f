/*
 * Covers registration, password reset and the terms pages, going through the screens from ActLogin
 * as a user would. register() walks login → ActRegisterIndex → ActRegister, sends the SMS code and
 * reads it back from the test server, and submits. It then hands each result back so that login
 * starts the landing screen with the new mobile filled in. sendSms and says clear toasts first, so
 * toast() reports only the toast of their own click. The refusal tests step through the form's
 * checks one at a time, in the order the form applies them.
 */
package com.company.ydxty.ui.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.company.ydxty.JobTest;
import com.company.ydxty.R;
import com.company.ydxty.enums.RequestAction;
import com.company.ydxty.ui.index.ActDepartment;
import com.company.ydxty.ui.index.ActPatientIndex;
import com.company.ydxty.ui.index.ActUnboundDevice;
import com.company.ydxty.ui.login.ActLogin;
import com.company.ydxty.ui.patient.ActAbout;
import com.company.ydxty.ui.patient.ActSetting;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterJobTest extends JobTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Does the click and returns the toast it leads to. */
	private static String says(Activity activity, String button) {
		ShadowToast.reset();
		click(activity, button);
		return toast();
	}

	/** Types the mobile, has the SMS code sent and returns it as the stand-in "sent" it. */
	private String sendSms(Activity form, String mobile) {
		type(form, R.id.etUserName, mobile);
		ShadowToast.reset();
		click(form, R.id.btn_smscode);
		assertEquals("短信验证码已发送，3分钟有效，请注意查收！", toast());
		// The code returned is the one the server recorded for this mobile, so a wrong code can be
		// chosen against it.
		return server.smsCode(mobile);
	}

	private static void fill(Activity form, String code, String password, String again) {
		type(form, R.id.etCode, code);
		type(form, R.id.etPassWord, password);
		// The third value goes into the confirmation field, which must match the password.
		type(form, R.id.etMakeSurePassWord, again);
	}

	/** From the login screen through the choice to the filled registration form, submitted; returns where the app lands. */
	private Intent register(String choice, String mobile) {
		ActLogin login = start(ActLogin.class, null);
		click(login, "注册新用户");
		ActRegisterIndex index = startedForResult(login);
		click(index, choice);
		ActRegister form = startedForResult(index);
		// The form's title repeats the text of the button chosen on ActRegisterIndex.
		assertEquals(choice, text(form, R.id.lm_textview));
		fill(form, sendSms(form, mobile), "654321", "654321");
		((CheckBox) form.findViewById(R.id.checkbox)).setChecked(true);
		click(form, "注册");
		// The form finishes after the server replies, so the toast is read only once it has
		// closed.
		waitFor(form::isFinishing);
		assertEquals("注册成功！", toast());
		// Results return in the reverse order the screens were opened. Only then does login start
		// the landing screen.
		handBack(form, index);
		handBack(index, login);
		Intent next = nextStarted(login);
		// Login keeps the newly registered mobile in its user name field.
		assertEquals(mobile, text(login, R.id.etUserName));
		return next;
	}

	@Test
	public void patientRegistersAndLandsUnbound() {
		Intent next = register("用户注册", "13700000001");
		assertEquals(ActUnboundDevice.class.getName(), next.getComponent().getClassName());
		assertEquals("首页", text(start(next), R.id.lm_textview));
	}

	@Test
	public void doctorRegistersAndIsAskedForDepartment() {
		Intent next = register("医生注册", "13700000002");
		assertEquals(ActDepartment.class.getName(), next.getComponent().getClassName());
		// Doctor registration hands ActDepartment the type extra "1".
		assertEquals("1", next.getStringExtra("type"));
		assertEquals("选择医生所在科室", text(start(next), R.id.lm_textview));
	}

	@Test
	public void registrationRefusesBadForms() {
		ActRegisterIndex index = start(ActRegisterIndex.class, null);
		click(index, "用户注册");
		ActRegister form = startedForResult(index);
		assertEquals("手机号码不能为空!", says(form, "获取验证码"));
		type(form, R.id.etUserName, "13700000003");
		fill(form, "", "654321", "654321");
		// Each fill changes one thing, so each refusal comes from the next check: empty code,
		// mismatched passwords, unticked terms, then a code never sent to this mobile.
		assertEquals("验证码不能为空!", says(form, "注册"));
		fill(form, "123456", "654321", "654320");
		assertEquals("两次输入密码不一致!", says(form, "注册"));
		fill(form, "123456", "654321", "654321");
		assertEquals("请仔细阅读服务条款!", says(form, "注册"));
		((CheckBox) form.findViewById(R.id.checkbox)).setChecked(true);
		assertEquals("短信验证码错误", says(form, "注册"));
		type(form, R.id.etUserName, PATIENT);
		// PATIENT was never sent 123456 either, yet the reply is 该手机号码已注册, so the
		// already-registered check is reported before the code check.
		assertEquals("该手机号码已注册", says(form, "注册"));
		assertFalse(form.isFinishing());
	}

	@Test
	public void forgottenPasswordIsReplaced() {
		ActLogin login = start(ActLogin.class, null);
		click(login, "忘记密码？");
		ActForgetPassword reset = startedForResult(login);
		fill(reset, sendSms(reset, PATIENT), "654321", "654321");
		// After sending, the SMS button's label changes to 短信已发送.
		assertEquals("短信已发送", text(reset, R.id.btn_smscode));
		click(reset, "重置密码");
		waitFor(reset::isFinishing);
		assertEquals("密码重置成功！", toast());

		// The new password logs in successfully.
		assertEquals(ActPatientIndex.class.getName(), logIn(PATIENT, "654321").getComponent().getClassName());
		login = start(ActLogin.class, null);
		// The user name is left as login remembers it, and only the old password is typed, which
		// is now refused.
		type(login, R.id.etPassWord, PASSWORD);
		assertEquals("用户名或密码错误", says(login, "登录"));
	}

	@Test
	public void resetRefusesWrongAndReusedCodes() {
		ActForgetPassword reset = start(ActForgetPassword.class, null);
		String code = sendSms(reset, PATIENT);
		fill(reset, code, "654321", "654320");
		assertEquals("两次输入密码不一致!", says(reset, "重置密码"));
		// Picks a code that is sure to differ from the sent one: 000000, or 000001 if 000000 is
		// the code that was sent.
		fill(reset, code.equals("000000") ? "000001" : "000000", "654321", "654321");
		assertEquals("短信验证码错误", says(reset, "重置密码"));
		fill(reset, code, "654321", "654321");
		click(reset, "重置密码");
		waitFor(reset::isFinishing);

		reset = start(ActForgetPassword.class, null);
		type(reset, R.id.etUserName, PATIENT);
		// The code that already reset the password is refused a second time.
		fill(reset, code, "111111", "111111");
		assertEquals("短信验证码错误", says(reset, "重置密码"));
		type(reset, R.id.etUserName, "13700000004");
		// Resetting is refused for a mobile that has no account.
		assertEquals("该手机号码未注册", says(reset, "重置密码"));
	}

	@Test
	public void termsFromRegistrationAndSettingsAndAbout() {
		ActRegisterIndex index = start(ActRegisterIndex.class, null);
		click(index, "医生注册");
		ActRegister form = startedForResult(index);
		click(form, "《服务条款》");
		Activity terms = start(nextStarted(form));
		// Terms opened from doctor registration carry the INTIMATE_DOCTOR action and load
		// doctorRegister.jsp. Terms opened from settings load userRegister.jsp instead.
		assertEquals(RequestAction.INTIMATE_DOCTOR.name(), terms.getIntent().getAction());
		assertEquals("服务条款", text(terms, R.id.lm_textview));
		assertEquals(server.url() + "/userFile/doctorRegister.jsp", shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());

		Activity home = start(logIn(PATIENT, PASSWORD));
		ListView menu = (ListView) home.findViewById(R.id.menu_listview);
		// Row 5 of the side menu opens settings.
		menu.performItemClick(menu.getAdapter().getView(5, null, menu), 5, 5);
		ActSetting settings = startedForResult(home);
		click(settings, "服务条款");
		terms = start(nextStarted(settings));
		assertEquals(server.url() + "/userFile/userRegister.jsp", shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
		click(settings, "关于我们");
		Intent next = nextStarted(settings);
		assertEquals(ActAbout.class.getName(), next.getComponent().getClassName());
		// The about screen shows the app's own version, 1.0.
		assertEquals("版本号：1.0", text(start(next), R.id.tv_version));
	}
}
