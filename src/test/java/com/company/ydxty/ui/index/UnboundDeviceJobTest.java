/*
 * Drives the home screen of a newly registered patient who has no meter, using Robolectric and the
 * server and helpers inherited from JobTest. unbound() creates a fresh account through
 * ContentProvider and logs it in, so each test starts on ActUnboundDevice. Screens are chained by
 * hand: a test reads the intent the home started from its shadow, starts it with start(), and
 * hands the result back with receiveResult. That hand-back is what makes the home open its next
 * screen or finish. The last test points HttpConstants.ADDRESS at an unreachable port to force the
 * failure path of the reload that follows binding.
 */
package com.company.ydxty.ui.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.ydxty.JobTest;
import com.company.ydxty.R;
import com.company.ydxty.http.HttpConstants;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.RegisterReq;
import com.company.ydxty.ui.bind.ActBindDevice;
import com.company.ydxty.ui.bind.ActBindDoctorIndex;
import com.company.ydxty.ui.buy.ActBuyDevice;
import com.company.ydxty.ui.login.ActLogin;
import com.company.ydxty.ui.patient.ActSetting;
import com.company.ydxty.ui.patient.ActUserCenter;
import com.company.ydxty.ui.patient.ActVIP;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** P8: the home of a patient without a meter. */
public class UnboundDeviceJobTest extends JobTest {

	/**
	 * Each test registers this mobile anew. It must differ from PATIENT, because registration
	 * refuses a number that is already registered.
	 */
	private static final String NEW_PATIENT = "13800000009";

	/** A patient registered as ActRegister does, logged in: the unbound home. */
	private ActUnboundDevice unbound() {
		// The SMS code has to be sent before registering, because setSy below reads back the code
		// the server recorded for this mobile by that send.
		ContentProvider provider = ContentProvider.getInstance(RuntimeEnvironment.getApplication());
		BaseReq sms = new BaseReq();
		sms.setMobile(NEW_PATIENT);
		provider.sendSmsCode(sms);
		RegisterReq req = new RegisterReq();
		req.setMobile(NEW_PATIENT);
		req.setPassword(PASSWORD);
		req.setUserType("3");
		req.setSex("1");
		req.setSy(server.smsCode(NEW_PATIENT));
		provider.register(req);
		// logIn returns the intent the login screen started. For an account without a meter that
		// intent targets ActUnboundDevice, which start() launches and returns typed.
		return start(logIn(NEW_PATIENT, PASSWORD));
	}

	/**
	 * getNextStartedActivity removes the entry it returns, so successive calls walk the started
	 * screens in order. When nothing is queued it returns null, and this line then throws a
	 * NullPointerException.
	 */
	private static String next(ActUnboundDevice unbound) {
		return shadowOf(unbound).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void bannerShortcutsAndMenuOpenTheirScreens() {
		ActUnboundDevice unbound = unbound();
		assertEquals("首页", ((TextView) unbound.findViewById(R.id.lm_textview)).getText().toString());
		ViewPager banner = (ViewPager) unbound.findViewById(R.id.viewPager);
		// The banner has two pages. Moving to page index 1 must switch the second indicator dot to
		// the focused drawable.
		assertEquals(2, banner.getAdapter().getCount());
		banner.setCurrentItem(1);
		ImageView second = (ImageView) unbound.findViewById(R.id.iv_point2);
		assertEquals(R.drawable.page_indicator_focused, shadowOf(second.getDrawable()).getCreatedFromResId());

		click(unbound, "产品介绍");
		ActProductIntroduce product = start(shadowOf(unbound).getNextStartedActivity());
		WebView page = (WebView) product.findViewById(R.id.webview);
		// The product WebView records its URL only after loading begins, so waitFor polls until a
		// URL is there before the suffix check.
		waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("/product/1.html"));
		click(product, "立即购买");
		// 立即购买 starts ActBuyDevice for a result, so it is read from the for-result queue rather
		// than getNextStartedActivity.
		assertEquals(ActBuyDevice.class.getName(), shadowOf(product).getNextStartedActivityForResult().intent.getComponent().getClassName());
		click(unbound, "VIP服务");
		assertEquals(ActVIP.class.getName(), next(unbound));
		click(unbound, "绑定医生");
		assertEquals(ActBindDoctorIndex.class.getName(), next(unbound));

		ListView menu = (ListView) unbound.findViewById(R.id.menu_listview);
		// Menu row 0 opens the user centre and row 1 opens settings.
		menu.performItemClick(null, 0, 0);
		assertEquals(ActUserCenter.class.getName(), next(unbound));
		menu.performItemClick(null, 1, 1);
		Intent settings = shadowOf(unbound).getNextStartedActivity();
		assertEquals(ActSetting.class.getName(), settings.getComponent().getClassName());
		ActSetting setting = start(settings);
		click(setting, R.id.btn_exit);
		// Logging out only sets a result code on ActSetting. Delivering that code to the home is
		// what makes the home start ActLogin and finish.
		shadowOf(unbound).receiveResult(settings, shadowOf(setting).getResultCode(), null);
		assertEquals(ActLogin.class.getName(), next(unbound));
		assertTrue(unbound.isFinishing());
	}

	@Test
	public void bindingAMeterSomeoneElseHoldsLeadsToTheHome() {
		ActUnboundDevice unbound = unbound();
		click(unbound, "绑定设备");
		Intent bindIntent = shadowOf(unbound).getNextStartedActivity();
		ActBindDevice bind = start(bindIntent);
		type(bind, R.id.tv_code, "20140001");
		// This layout call must come before getChildAt(3), which returns null for a grid whose
		// child views have not been created.
		PatientHomeJobTest.layout(bind);
		GridView grid = (GridView) bind.findViewById(R.id.gridview);
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		click(bind, R.id.btn_bound);
		// Not the meter's first binding, so no health card steps: the screen closes at once.
		waitFor(bind::isFinishing);
		// Handing the bind result back makes the unbound home start ActPatientIndex and finish
		// itself, as the next asserts check.
		shadowOf(unbound).receiveResult(bindIntent, shadowOf(bind).getResultCode(), null);
		Intent home = nextStarted(unbound);
		assertEquals(ActPatientIndex.class.getName(), home.getComponent().getClassName());
		assertTrue(unbound.isFinishing());
		ActPatientIndex index = start(home);
		assertEquals("(配偶)", ((TextView) index.findViewById(R.id.lm_textview)).getText().toString());
	}

	@Test
	public void aFailedReloadAfterBindingSaysSoAndTakesAwayItsSpinner() {
		ActUnboundDevice unbound = unbound();
		click(unbound, "绑定设备");
		Intent bindIntent = shadowOf(unbound).getNextStartedActivity();
		// Port 1 on localhost refuses connections, so the reload triggered by the result below
		// fails.
		HttpConstants.ADDRESS = "http://127.0.0.1:1/zhxty";
		// Reset so that toast() returns only the toast raised by this reload.
		ShadowToast.reset();
		// RESULT_OK is delivered without any binding having been done. Only the reload path runs:
		// it shows the network toast, dismisses its spinner dialog, and leaves the home open.
		shadowOf(unbound).receiveResult(bindIntent, Activity.RESULT_OK, null);
		assertEquals("网络不给力", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(unbound.isFinishing());
	}
}
