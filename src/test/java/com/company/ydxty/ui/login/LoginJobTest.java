/*
 * Checks where login sends each kind of account and what ActLogin keeps between visits. Successful
 * logins go through JobTest's logIn, which returns the intent the login screen started. Refusals
 * go through the real form: refused() clicks 登录 and asserts that no screen was started. The doctor
 * case first builds an unapproved doctor account with ContentProvider's register and updateDoctor
 * requests against the test server. Logout runs from the settings row, and its result is handed
 * back to the home, which then starts an empty login.
 */
package com.company.ydxty.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.company.ydxty.JobTest;
import com.company.ydxty.R;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.RegisterReq;
import com.company.ydxty.http.domain.UpdateDoctorReq;
import com.company.ydxty.model.Doctor;
import com.company.ydxty.ui.index.ActDoctorIndex;
import com.company.ydxty.ui.index.ActPatientIndex;
import com.company.ydxty.ui.index.ActUnReview;
import com.company.ydxty.ui.patient.ActSetting;
import com.company.ydxty.util.MD5;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginJobTest extends JobTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks 登录 and returns the toast it shows instead of a new screen. */
	private static String refused(ActLogin login) {
		// Toasts are cleared first, so toast() returns only the one this click raised.
		ShadowToast.reset();
		click(login, "登录");
		String said = toast();
		// A null next activity is what shows the login was refused rather than merely warned
		// about.
		assertNull(shadowOf(login).getNextStartedActivity());
		return said;
	}

	@Test
	public void patientWithMeterLandsOnHomeAndIsRemembered() {
		Intent next = logIn(PATIENT, PASSWORD);
		assertEquals(ActPatientIndex.class.getName(), next.getComponent().getClassName());
		start(next);
		// Once a patient has logged in successfully, a fresh login screen comes prefilled with
		// both the mobile and the password.
		ActLogin again = start(ActLogin.class, null);
		assertEquals(PATIENT, text(again, R.id.etUserName));
		assertEquals(PASSWORD, text(again, R.id.etPassWord));
	}

	@Test
	public void doctorsLandByTheirServerCode() throws Exception {
		Intent next = logIn(DOCTOR, PASSWORD);
		assertEquals(ActDoctorIndex.class.getName(), next.getComponent().getClassName());
		// The doctor home receives the Doctor as a serializable extra, and its id must be filled
		// in.
		assertFalse(((Doctor) next.getSerializableExtra("doctor")).getDoctorId().isEmpty());
		// The title is built as the doctor's name followed by the mobile in parentheses.
		assertEquals("李明(" + DOCTOR + ")", text(start(next), R.id.lm_textview));

		// A doctor whose profile is complete but not yet approved (0002), set up through the app's own requests.
		String mobile = "13700000009";
		ContentProvider app = ContentProvider.getInstance(RuntimeEnvironment.getApplication());
		BaseReq sms = new BaseReq();
		sms.setMobile(mobile);
		app.sendSmsCode(sms);
		RegisterReq register = new RegisterReq();
		register.setMobile(mobile);
		register.setPassword(PASSWORD);
		register.setUserType("1");
		register.setSex("1");
		register.setSy(server.smsCode(mobile));
		// Each setup reply is checked for 0000, so a failed setup step stops the test here instead
		// of surfacing later as a wrong landing screen.
		assertTrue(app.register(register).getXml().contains("0000"));
		UpdateDoctorReq profile = new UpdateDoctorReq();
		profile.setMobile(mobile);
		profile.setSy("1234");
		// The password is sent as the MD5 of PASSWORD followed by the same value given to setSy.
		profile.setPassword(new MD5().getMD5ofStr(PASSWORD + "1234"));
		profile.setName("赵医生");
		profile.setHospital("市医院");
		profile.setDepartment("内科");
		assertTrue(app.updateDoctor(profile).getXml().contains("0000"));

		next = logIn(mobile, PASSWORD);
		// A doctor with a completed profile that has not been approved lands on ActUnReview, not
		// ActDoctorIndex.
		assertEquals(ActUnReview.class.getName(), next.getComponent().getClassName());
		assertEquals("赵医生(" + mobile + ")", text(start(next), R.id.lm_textview));
	}

	@Test
	public void loginRefusalsToastAndRememberNothing() {
		ActLogin login = start(ActLogin.class, null);
		// The refusals come in the order the form checks them: empty mobile, empty password, wrong
		// password, then network failure.
		assertEquals("用户名不能为空!", refused(login));
		type(login, R.id.etUserName, PATIENT);
		assertEquals("密码不能为空!", refused(login));
		type(login, R.id.etPassWord, "654321");
		assertEquals("用户名或密码错误", refused(login));
		// Stopping the server ends it for the rest of this test, so the network case must come
		// last.
		server.stop();
		assertEquals("网络不给力", refused(login));
		// After the refusals a new login screen is empty, so nothing from a failed attempt was
		// saved.
		assertEquals("", text(start(ActLogin.class, null), R.id.etUserName));
	}

	@Test
	public void logoutFromSettingsLeavesEmptyLogin() {
		Activity home = start(logIn(PATIENT, PASSWORD));
		ListView menu = (ListView) home.findViewById(R.id.menu_listview);
		// Row 5 of the side menu opens settings. getView supplies a real row view for the click.
		menu.performItemClick(menu.getAdapter().getView(5, null, menu), 5, 5);
		ActSetting settings = startedForResult(home);
		click(settings, R.id.btn_exit);
		// handBack delivers the settings result to the home. That delivery makes the home start
		// ActLogin and finish itself.
		handBack(settings, home);
		Intent next = nextStarted(home);
		assertEquals(ActLogin.class.getName(), next.getComponent().getClassName());
		assertTrue(home.isFinishing());
		ActLogin login = start(next);
		// The login started after logout has both the mobile and the password cleared.
		assertEquals("", text(login, R.id.etUserName));
		assertEquals("", text(login, R.id.etPassWord));
		assertFalse(login.isFinishing());
	}
}
