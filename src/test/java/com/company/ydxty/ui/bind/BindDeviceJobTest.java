/*
 * Drives the meter-binding screens end to end under Robolectric. Each move takes the intent a
 * screen started and launches it, and finished screens have their results handed back by hand.
 * next, back, bindScreen and pick are shared moves that other tests can call. qrFrame builds a
 * camera frame, so the capture screen's preview callback decodes a chosen code without a real
 * camera. Every test starts from the patient home that PatientHomeJobTest builds and follows a
 * person's taps: open, act, wait for finishing, then return results child to parent.
 */
package com.company.ydxty.ui.bind;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.ydxty.JobTest;
import com.company.ydxty.R;
import com.company.ydxty.db.DeviceManager;
import com.company.ydxty.enums.RequestAction;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.DeviceBindReq;
import com.company.ydxty.model.Device;
import com.company.ydxty.ui.card.ActStepBegin;
import com.company.ydxty.ui.card.ActStepBirthday;
import com.company.ydxty.ui.card.ActStepEnd;
import com.company.ydxty.ui.card.ActStepHight;
import com.company.ydxty.ui.card.ActStepSex;
import com.company.ydxty.ui.card.ActStepWeight;
import com.company.ydxty.ui.card.ActUsedDesc;
import com.company.ydxty.ui.index.ActPatientIndex;
import com.company.ydxty.ui.index.PatientHomeJobTest;
import com.company.ydxty.ui.patient.ActDeviceChange;
import com.company.ydxty.zxing.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** P5–P7: binding a meter (typed or scanned), the step-by-step health card, changing the current meter. */
public class BindDeviceJobTest extends JobTest {

	/** Waits for the screen to start the next one and starts that. */
	static <T extends Activity> T next(Activity from) {
		// The caller's variable type fixes T; nothing here checks which screen class was actually
		// started.
		return start(nextStarted(from));
	}

	/** The screen has closed; its result goes back to the one that started it. */
	static void back(Activity child, Activity parent) {
		// Robolectric delivers no result on its own, so the child must already be finishing; the
		// message names the screen that failed to close.
		assertTrue(child.getClass().getSimpleName(), child.isFinishing());
		// The child's own starting intent is passed as the request, so the parent's
		// onActivityResult sees the code and data the child set.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** ActBindDevice opened from the home menu's first row. */
	static ActBindDevice bindScreen(ActPatientIndex home) {
		((ListView) home.findViewById(R.id.menu_listview)).performItemClick(null, 0, 0);
		return next(home);
	}

	/**
	 * Selects the relationship cell at the given grid position.
	 */
	static void pick(ActBindDevice bind, int relationship) {
		// Layout is forced first, because a grid has no child views for getChildAt to return until
		// it has been laid out.
		PatientHomeJobTest.layout(bind);
		GridView grid = (GridView) bind.findViewById(R.id.gridview);
		grid.performItemClick(grid.getChildAt(relationship), relationship, relationship);
	}

	/** A camera preview frame (NV21) showing the text as a QR code. */
	static byte[] qrFrame(String text, int width, int height) throws Exception {
		// The encoder scales the code to the full width by height, so qr.get answers for every
		// pixel of the frame.
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
		// NV21 is a full-size luminance plane followed by a half-size interleaved chroma plane; a
		// 640x480 preview needs 640*480*3/2 = 460800 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		// 128 is neutral chroma; the loop below overwrites only the luminance part.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Dark modules become luminance 0 and light ones 255, the widest contrast the
				// decoder can get.
				frame[y * width + x] = qr.get(x, y) ? (byte) 0 : (byte) 255;
			}
		}
		return frame;
	}

	@Test
	public void scanAPrimaryMeterThenFillItsHealthCardStepByStep() throws Exception {
		ActPatientIndex home = PatientHomeJobTest.home();
		ActBindDevice bind = bindScreen(home);
		click(bind, "扫描");
		CaptureActivity capture = next(bind);
		// The camera is a private field of CaptureActivity, so it is read by reflection to reach
		// its shadow and the preview size the frame must match.
		Field field = CaptureActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(capture);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The shadow calls the screen's preview callback with the built frame; the screen decodes
		// it and finishes, which back then checks.
		shadowOf(camera).invokePreviewCallback(qrFrame("20140002", size.width, size.height));
		back(capture, bind);
		assertEquals("20140002", ((TextView) bind.findViewById(R.id.tv_code)).getText().toString());

		// Grid position 1 is the relationship that the description screen later receives as its
		// relationShip extra.
		pick(bind, 1);
		click(bind, R.id.btn_bound);
		assertEquals("绑定成功！", toast());
		ActUsedDesc desc = next(bind);
		assertEquals(RequestAction.PATIENT_CARD_UPDATE.name(), desc.getIntent().getAction());
		assertEquals("父亲", desc.getIntent().getStringExtra("relationShip"));
		click(desc, "填写健康卡");
		ActStepBegin begin = next(desc);
		click(begin, "开始");
		ActStepSex sex = next(begin);
		click(sex, "男");
		ActStepBirthday birthday = next(sex);
		// Each numeric step is first checked for its blank-field rule, then given its value.
		clearedThenPlus(birthday);
		type(birthday, R.id.etNum, "61");
		click(birthday, R.id.btn_next);
		ActStepHight hight = next(birthday);
		clearedThenPlus(hight);
		type(hight, R.id.etNum, "170");
		click(hight, R.id.btn_next);
		ActStepWeight weight = next(hight);
		clearedThenPlus(weight);
		type(weight, R.id.etNum, "65");
		click(weight, R.id.btn_next);
		ActStepEnd end = next(weight);
		type(end, R.id.edt_name, "张父");
		type(end, R.id.edt_mobile, "13700000002");
		click(end, "完成");
		waitFor(end::isFinishing);
		assertEquals("保存成功", toast());
		// Results go back innermost first, each screen to the one that started it, ending at home,
		// so every onActivityResult along the stack runs.
		Activity[] chain = { end, weight, hight, birthday, sex, begin, desc, bind, home };
		for (int i = 0; i + 1 < chain.length; i++) {
			back(chain[i], chain[i + 1]);
		}
		// The home logs in again and stores the new meter with the card's mobile.
		waitFor(() -> DeviceManager.getInstance(home).getDevices(new StringBuffer("select * from device"), null).size() == 2);
		Device meter = DeviceManager.getInstance(home).getDevice(new StringBuffer("select * from device where sn='20140002'"), null);
		assertEquals("13700000002", meter.getPmobile());
		assertEquals("父亲", meter.getRelationShip());
		assertTrue(meter.isPrimary());
		// The new meter is primary for its user, but binding does not make it the current meter.
		assertFalse(meter.isCurrentDevice());
	}

	/** A cleared number counts as 0: plus makes it 1. */
	private static void clearedThenPlus(Activity step) {
		// The empty text makes the plus button start from a blank field.
		type(step, R.id.etNum, "");
		click(step, R.id.btn_add);
		assertEquals("1", ((TextView) step.findViewById(R.id.etNum)).getText().toString());
	}

	@Test
	public void bindRefusesAMissingCodeOrRelationshipAndUnknownOrBoundMeters() {
		ActBindDevice bind = bindScreen(PatientHomeJobTest.home());
		// Each pair is the code typed and the toast expected. Order matters: a relationship is
		// picked only before the third case and stays picked for the fourth.
		String[][] cases = { { "", "设备编码不能为空！" }, { "20149999", "请选择设备使用者与本人关系！" },
				{ "20149999", "设备编码不存在" }, { "20140001", "您已绑定该设备" } };
		for (int i = 0; i < cases.length; i++) {
			// Until here no relationship is chosen, so the first two cases stop at the screen's
			// own checks; after it, the server's answer decides.
			if (i == 2) {
				pick(bind, 0);
			}
			// Cleared so toast() returns this case's message, not an earlier one.
			ShadowToast.reset();
			type(bind, R.id.tv_code, cases[i][0]);
			click(bind, R.id.btn_bound);
			assertEquals(cases[i][1], toast());
		}
		// No case may close the screen or open the next one.
		assertFalse(bind.isFinishing());
		assertEquals(null, shadowOf(bind).getNextStartedActivity());
	}

	@Test
	public void changingTheCurrentMeterRetitlesTheHomeAndShowsItsReadings() {
		// The second meter is bound straight through ContentProvider after logging in, so the home
		// opens with two meters without the bind screens.
		logIn(PATIENT, PASSWORD);
		DeviceBindReq req = new DeviceBindReq();
		req.setCode("20140002");
		req.setRelationship("母亲");
		ContentProvider.getInstance(RuntimeEnvironment.getApplication()).bindDevice(req);
		ActPatientIndex home = PatientHomeJobTest.home();
		TextView title = (TextView) home.findViewById(R.id.lm_textview);
		// The title shows the current meter's relationship in brackets; it is still the patient's
		// own meter.
		assertEquals("(本人)", title.getText().toString());

		((ListView) home.findViewById(R.id.menu_listview)).performItemClick(null, 3, 3);
		ActDeviceChange change = next(home);
		ListView list = (ListView) change.findViewById(R.id.listview);
		assertEquals(2, list.getCount());
		// The list order is not assumed; the row of the newly bound meter is found by its serial.
		int other = "20140002".equals(((Device) list.getItemAtPosition(0)).getSn()) ? 0 : 1;
		list.performItemClick(null, other, other);
		waitFor(change::isFinishing);
		assertEquals("切换成功", toast());
		back(change, home);
		// The home reloads asynchronously after the result, so the new title is polled for.
		waitFor(() -> "(母亲)".equals(title.getText().toString()));
		// 早餐前 of meter 20140002: 6.3 two days ago, 5.6 yesterday.
		waitFor(() -> "5.6".equals(PatientHomeJobTest.chart(home, 0).Data[5]));
		assertArrayEquals(new String[] { null, null, null, null, "6.3", "5.6", null }, PatientHomeJobTest.chart(home, 0).Data);
	}

}
