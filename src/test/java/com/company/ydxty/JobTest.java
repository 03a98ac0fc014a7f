/*
 * Base for the Robolectric job tests that drive the app's screens against a per-test StubServer.
 * startServer runs before each test: it starts the server on a free port, points
 * HttpConstants.ADDRESS at it, clears the static instance fields of the app's singletons and
 * registers VersionService's binder. stopServer destroys every screen opened through start, newest
 * first, and then stops the server. waitFor is the one blocking step, and nextStarted, toast,
 * startedForResult and waitLoaded all poll through it while the main looper runs.
 */
package com.company.ydxty;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.company.ydxty.db.AddressManager;
import com.company.ydxty.db.DBHelper;
import com.company.ydxty.db.DeviceManager;
import com.company.ydxty.db.KPIManager;
import com.company.ydxty.db.MsgManager;
import com.company.ydxty.http.HttpConstants;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.AddPatientInfoReq;
import com.company.ydxty.ui.login.ActLogin;
import com.company.ydxty.util.PreferenceUtils;
import com.company.ydxty.version.VersionService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** Base of the job tests: a fresh backend stand-in on 127.0.0.1 for every test, and the moves a person makes. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
	/** Seeded in stubs/server/data.txt, all with password 123456. */
	protected static final String PATIENT = "13800000001", DOCTOR = "13900000001", PASSWORD = "123456";

	/**
	 * Set anew by startServer before each test; subclasses build expected URLs from server.url().
	 */
	protected StubServer server;

	/** The screens the test started, destroyed after it as leaving the app does: their timers stop with them. */
	private static final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the stub take any free port, and ADDRESS is pointed at that server here,
		// before any screen starts.
		server = StubServer.start(0);
		HttpConstants.ADDRESS = server.url();
		// The app's singletons keep the Application (its prefs, its database) of the test that made them.
		for (Class<?> c : new Class<?>[] {ContentProvider.class, DBHelper.class, DeviceManager.class, KPIManager.class, MsgManager.class, AddressManager.class}) {
			// Each listed class must declare a field named instance, or getDeclaredField throws
			// and setup fails; the null target works because the field is static.
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// Robolectric hands bindService a null binder unless it is given the service.
		Application app = RuntimeEnvironment.getApplication();
		// The service is set up once here, and its binder is handed to every bindService for that
		// component during this test.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VersionService.class),
				Robolectric.setupService(VersionService.class).onBind(null));
	}

	@After
	public void stopServer() {
		// Reverse order destroys the newest screen first; the clear is needed because the list is
		// static and would otherwise carry this test's controllers into the next one.
		for (int i = started.size() - 1; i >= 0; i--) {
			started.get(i).destroy();
		}
		started.clear();
		server.stop();
	}

	/** Runs the main looper until the condition holds, letting AsyncTasks finish on their threads. */
	protected static void waitFor(BooleanSupplier condition) {
		// The 15-second deadline is checked only after the condition fails, so a condition that
		// already holds returns at once.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// idle runs everything posted to the main looper, such as results an AsyncTask hands
			// back, before each check; between checks the test thread sleeps 20 ms so background
			// threads can progress.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the screen to start another one, and returns its intent. */
	protected static Intent nextStarted(Activity activity) {
		// A one-element array is used because the lambda cannot assign a local;
		// getNextStartedActivity removes the intent from the shadow's queue, so each start is
		// returned only once.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for a toast and returns its text. */
	protected static String toast() {
		// This returns the latest toast of the test, which may be one shown before this call.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast().toString();
	}

	/** Waits for the screen to start another for a result, and starts that one for real. */
	protected static <T extends Activity> T startedForResult(Activity activity) {
		// This polls the for-result queue, and the intent it yields is started through start, so
		// that screen is also destroyed at teardown.
		ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
		shadowOf(activity).getNextStartedActivity(); // the same start, logged there too
		return start(next[0].intent);
	}

	/** Hands the result of a finished screen back to the screen that started it for a result. */
	protected static void handBack(Activity finished, Activity starter) {
		// The finished screen must have called finish; receiveResult matches its intent to the
		// starter's request and delivers the code and data it set.
		assertTrue("still open", finished.isFinishing());
		shadowOf(starter).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** Waits until the loading dialog the screens show while a request runs is gone. */
	protected static void waitLoaded() {
		// Only the latest dialog is checked, and no dialog at all also counts as loaded.
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup takes the screen through create, start, resume and visible; it is recorded so that
		// stopServer destroys it.
		ActivityController<T> screenController = Robolectric.buildActivity(screen, intent).setup();
		started.add(screenController);
		return screenController.get();
	}

	/** Starts the screen as the intent says, e.g. one returned by nextStarted. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T start(Intent intent) {
		try {
			// The component names the class to start; an unknown class fails the test as an
			// AssertionError.
			return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The view must be a TextView, such as an EditText, or the cast fails.
	 */
	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// performClick returns true only when a click listener ran, so a view that nothing listens
		// to fails the test.
		assertTrue(view.performClick());
	}

	/** Clicks the view that shows this text, for views the code gives no id. */
	protected static void click(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertTrue(text, view != null && view.performClick());
	}

	/**
	 * This is a depth-first search in child order that returns the first match; the text must
	 * equal the view's whole text, and isShown skips views hidden directly or through an ancestor.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Arranges the patient's own health card (what following a doctor creates) through the app's client. */
	protected static void addSelfCard() {
		// doPost fills mobile and password from these two preferences, as HttpManagerTest shows,
		// so they must hold the patient before the call.
		PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "user_account", PATIENT);
		PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "user_pwd", PASSWORD);
		AddPatientInfoReq card = new AddPatientInfoReq();
		card.setName("张三");
		card.setSex("1");
		card.setAge("40");
		card.setPmobile(PATIENT);
		card.setFhight("170");
		card.setFweithg("65");
		card.setRelationship("本人");
		// The call runs on the test thread, and success is judged only by the substring 0000 in
		// the raw reply.
		assertTrue(ContentProvider.getInstance(RuntimeEnvironment.getApplication()).addPatientInfo(card).getXml().contains("0000"));
	}

	/** Logs in through ActLogin and returns the intent of the screen it lands on. */
	protected static Intent logIn(String mobile, String password) {
		ActLogin login = start(ActLogin.class, null);
		type(login, R.id.etUserName, mobile);
		type(login, R.id.etPassWord, password);
		click(login, "登录");
		return nextStarted(login);
	}
}
