/*
 * Covers the patient's secondary screens, starting from PatientHomeJobTest.home(): hotline and VIP
 * dialling, the help guide, the user centre, settings, and the update check. fromMenu clicks a
 * side-menu row and starts whatever the home started. started names the next activity a screen
 * started and removes it from the queue. Results such as logout are delivered to the home with
 * receiveResult, and that delivery is what makes it open login and finish. The update test changes
 * the version the server reports, waits for the update dialog, and reads the downloaded file from
 * the install intent.
 */
package com.company.ydxty.ui.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.company.ydxty.JobTest;
import com.company.ydxty.R;
import com.company.ydxty.db.DeviceManager;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.ui.address.ActAddressManage;
import com.company.ydxty.ui.buy.ActOrderList;
import com.company.ydxty.ui.doctor.ActEditMobilePhone;
import com.company.ydxty.ui.doctor.ActEditPassword;
import com.company.ydxty.ui.index.ActPatientIndex;
import com.company.ydxty.ui.index.PatientHomeJobTest;
import com.company.ydxty.ui.login.ActLogin;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** P9–P12: hotline and VIP, help, user centre, settings with feedback and the update check. */
public class PatientScreensJobTest extends JobTest {

	/** The screen the home's side menu opens at this row. */
	static <T extends Activity> T fromMenu(ActPatientIndex home, int row) {
		((ListView) home.findViewById(R.id.menu_listview)).performItemClick(null, row, row);
		// T is inferred from the caller's variable, so a row that opens a different screen fails
		// with a ClassCastException here.
		return start(shadowOf(home).getNextStartedActivity());
	}

	static String started(Activity from) {
		// Consumes the queued intent, so repeated calls see successive starts.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void hotlineAndVipCallTheirNumbers() {
		ActPatientIndex home = PatientHomeJobTest.home();
		PatientHomeJobTest.rows(home).performItemClick(null, 6, 6); // the type-5 message
		ActHotline hotline = start(shadowOf(home).getNextStartedActivity());
		click(hotline, "拨打电话");
		Intent call = shadowOf(hotline).getNextStartedActivity();
		// Dialling uses ACTION_CALL with a tel: URI, not ACTION_DIAL.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-000-0000", call.getDataString());

		click(home, R.id.btn3);
		ActVIP vip = start(shadowOf(home).getNextStartedActivity());
		click(vip, "拨打电话");
		call = shadowOf(vip).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The VIP number comes from the vip_phone string resource, so the expected value is read
		// from the same resource.
		assertEquals("tel:" + vip.getString(R.string.vip_phone), call.getDataString());
	}

	@Test
	public void helpPagesThroughItsGuideWithDots() {
		ActHelpDocument help = fromMenu(PatientHomeJobTest.home(), 2);
		ViewPager pager = (ViewPager) help.findViewById(R.id.viewPager);
		LinearLayout dots = (LinearLayout) help.findViewById(R.id.dotsview);
		// The guide and its dot row must both have 14 entries.
		assertEquals(14, pager.getAdapter().getCount());
		assertEquals(14, dots.getChildCount());
		pager.setCurrentItem(13);
		for (int i = 0; i < 14; i++) {
			int dot = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
			// After moving to the last page (index 13), only dot 13 uses the focused drawable and
			// every other dot uses the plain one.
			assertEquals(i == 13 ? R.drawable.page_indicator_focused : R.drawable.page_indicator, dot);
		}
	}

	@Test
	public void userCenterShowsThePhoneAsTextAndQrAndOpensItsScreens() throws Exception {
		ActUserCenter center = fromMenu(PatientHomeJobTest.home(), 4);
		assertEquals("我的电话：" + PATIENT, ((TextView) center.findViewById(R.id.mobile)).getText().toString());
		Bitmap qr = ((BitmapDrawable) ((ImageView) center.findViewById(R.id.ivcode)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		// Copies the QR bitmap into ARGB ints row by row, with the stride equal to the bitmap
		// width.
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		for (int i = 0; i < pixels.length; i++) {
			// RGBLuminanceSource ignores alpha, so a transparent pixel such as 0x00000000 would
			// read as black. Those pixels are replaced with opaque white, 0xffffffff, before
			// decoding.
			pixels[i] = pixels[i] >>> 24 == 0 ? 0xffffffff : pixels[i]; // seen on the white screen
		}
		String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		assertEquals(PATIENT, read);

		// Buttons and screens are paired by index, so the two arrays must keep the same length and
		// order.
		int[] buttons = { R.id.btn_order, R.id.btn_card, R.id.btn_address, R.id.btn_bound, R.id.btn_password };
		Class<?>[] screens = { ActOrderList.class, ActPatientCardManage.class, ActAddressManage.class,
				ActEditMobilePhone.class, ActEditPassword.class };
		for (int i = 0; i < buttons.length; i++) {
			click(center, buttons[i]);
			assertEquals(screens[i].getName(), started(center));
		}
	}

	@Test
	public void settingsSwitchRemindersSendFeedbackAndLogOut() {
		ActPatientIndex home = PatientHomeJobTest.home();
		ActSetting setting = fromMenu(home, 5);
		Intent settingIntent = setting.getIntent();
		ImageView remind = (ImageView) setting.findViewById(R.id.msg_switch);
		// The reminder switch starts on. Its change happens after a request, so waitFor polls the
		// drawable.
		assertEquals(R.drawable.zk_btn_switcher_on, shadowOf(remind.getDrawable()).getCreatedFromResId());
		click(setting, R.id.btn_switch);
		waitFor(() -> shadowOf(remind.getDrawable()).getCreatedFromResId() == R.drawable.zk_btn_switcher_off);
		// Switching off is stored in two places: the current device row in the local database, and
		// the server, whose login reply now carries the asserted attribute.
		assertFalse(DeviceManager.getInstance(setting).getDevice(new StringBuffer("select * from device where isCurrentDevice=1"), null).isReceiveMessage());
		String login = ContentProvider.getInstance(RuntimeEnvironment.getApplication()).login(new BaseReq()).getXml();
		assertTrue(login, login.contains("<isReceiveMessage value=\"2\"/>"));
		click(setting, R.id.btn_switch);
		// The switch is turned back on, so the state is left as it was found.
		waitFor(() -> shadowOf(remind.getDrawable()).getCreatedFromResId() == R.drawable.zk_btn_switcher_on);

		click(setting, R.id.btn_about);
		assertEquals(ActAbout.class.getName(), started(setting));
		click(setting, R.id.btn_feedback);
		ActFeedBack feedback = start(shadowOf(setting).getNextStartedActivity());
		ShadowToast.reset();
		click(feedback, R.id.top_right_btn);
		// Empty feedback is refused with a toast, and nothing is sent.
		assertEquals("请您输入反馈的内容", toast());
		type(feedback, R.id.et_content, "希望增加饮食记录");
		click(feedback, R.id.top_right_btn);
		// Sending closes the feedback screen, and the thank-you toast is checked only after it has
		// finished.
		waitFor(feedback::isFinishing);
		assertEquals("反馈成功，谢谢您的宝贵意见！", toast());

		click(setting, R.id.btn_exit);
		assertTrue(setting.isFinishing());
		// The logout result must be delivered to the home before it starts ActLogin and finishes.
		shadowOf(home).receiveResult(settingIntent, shadowOf(setting).getResultCode(), null);
		assertEquals(ActLogin.class.getName(), started(home));
		assertTrue(home.isFinishing());
		ActLogin again = start(ActLogin.class, null);
		// After logout, a new login screen has no remembered mobile.
		assertEquals("", ((TextView) again.findViewById(R.id.etUserName)).getText().toString());
	}

	@Test
	public void updateCheckOffersANewerVersionAndDownloadsIt() throws Exception {
		ActPatientIndex home = PatientHomeJobTest.home();
		assertNull("the seeded version is the app's own", updateDialog());
		// The server now reports version 2.0, so the check below finds a newer version than the
		// installed one.
		server.setVersion("2", "2.0");
		ActSetting setting = fromMenu(home, 5);
		click(setting, R.id.btn_version);
		waitFor(() -> updateDialog() != null);
		Dialog dialog = updateDialog();
		assertEquals("发现新版本2.0，是否立即下载更新？", ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
		// btnButton1 accepts the download.
		click(dialog.findViewById(R.id.btnButton1));
		// A one-element array lets the lambda store the intent it polls for.
		Intent[] install = new Intent[1];
		// The install intent is started on the application, not on the settings screen, so it is
		// polled from the application's shadow.
		waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The file at the intent's data path must hold exactly the bytes the server served for
		// 2.0.
		String apk = new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath()), StandardCharsets.UTF_8);
		assertEquals("stand-in package of ydxty 2.0\n", apk);
	}

	static Dialog updateDialog() {
		// The update dialog is recognised as the first shown dialog that has btnButton1. This
		// returns null when no dialog has it.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.findViewById(R.id.btnButton1) != null) {
				return dialog;
			}
		}
		return null;
	}

	static void click(android.view.View view) {
		// performClick returns true only when an OnClickListener ran, so a view without a handler
		// fails here.
		assertTrue(view.performClick());
	}
}
