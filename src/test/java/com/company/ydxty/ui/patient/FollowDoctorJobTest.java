/*
 * Has the logged-in PATIENT follow doctors from the sugar and other-doctor lists, by a scanned
 * code and by a typed code, and checks the list of doctors followed. The helpers chain the
 * screens: doctors() opens ActDoctor from the home tab, list() opens one of its lists and waits
 * for it to load, and info() opens a row's ActDoctorInfo. Without a health card, following passes
 * through ActAddDesc to a new card filled in through its pickers, whose results come back through
 * handBack. Once a card exists, following opens ActPatientCard3 already loaded. Scanning is
 * simulated by writing a QR code into the preview frame that CaptureActivity's camera delivers.
 */
package com.company.ydxty.ui.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.ydxty.JobTest;
import com.company.ydxty.R;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.BindDoctorReq;
import com.company.ydxty.model.Doctor;
import com.company.ydxty.ui.bind.ActBindDoctor;
import com.company.ydxty.ui.card.ActAddDesc;
import com.company.ydxty.ui.card.ActPatientCard3;
import com.company.ydxty.zxing.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** H4-H6: following doctors from the lists or by their code, and the doctors followed. */
public class FollowDoctorJobTest extends JobTest {

	/** 李明's doctor code as the stand-in numbers its users (8000 + account number). */
	private static final String LI_MING = "8002";

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Home tab 专家 → ActDoctor. */
	private static Activity doctors() {
		// Home button btn2 is the 专家 tab that opens ActDoctor.
		Activity home = start(logIn(PATIENT, PASSWORD));
		click(home, R.id.btn2);
		return start(nextStarted(home));
	}

	private static ListView list(Activity doctors, int button) {
		click(doctors, button);
		Activity list = start(nextStarted(doctors));
		// The rows arrive from a server request, so the list is read only after waitLoaded.
		waitLoaded();
		return list.findViewById(R.id.listview);
	}

	private static ActDoctorInfo info(ListView list, int row) {
		list.performItemClick(null, row, row);
		// The list's context is its activity, and the info screen is the next activity that
		// activity started.
		ActDoctorInfo info = start(nextStarted((Activity) list.getContext()));
		waitLoaded();
		return info;
	}

	/** Saves the card with 保存并关注 and expects the toast. */
	private static void follow(ActPatientCard3 card, String expected) {
		ShadowToast.reset();
		click(card, "保存并关注");
		assertEquals(expected, toast());
	}

	/** Fills what a new card must have, each through its picker. */
	private static void fillNewCard(ActPatientCard3 card) {
		click(card, R.id.btn_name);
		// Each picker is started for a result, and handBack returns its value to the card.
		Activity name = startedForResult(card);
		type(name, R.id.text, "张三");
		click(name, R.id.top_right_btn);
		handBack(name, card);
		click(card, R.id.btn_sex);
		Activity sex = startedForResult(card);
		((ListView) sex.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		click(sex, R.id.top_right_btn);
		handBack(sex, card);
		// Age, height and weight accept their pickers' defaults with btn_next. The asserts below
		// show those defaults land as 30 and 170cm.
		for (int row : new int[] {R.id.btn_age, R.id.btn_hight, R.id.btn_weight}) {
			click(card, row);
			Activity step = startedForResult(card);
			click(step, R.id.btn_next);
			handBack(step, card);
		}
		assertEquals("30", text(card, R.id.tv_age));
		assertEquals("170cm", text(card, R.id.tv_hight));
	}

	@Test
	public void followDoctorsFromTheListsWithNewThenOwnCard() {
		Activity doctors = doctors();
		ListView other = list(doctors, R.id.btn_02);
		// Button btn_02 lists the one other doctor, 王芳. Button btn_01 lists the one sugar doctor,
		// 李明.
		assertEquals(1, other.getCount());
		assertEquals("王芳", ((Doctor) other.getItemAtPosition(0)).getName());
		ListView sugar = list(doctors, R.id.btn_01);
		assertEquals(1, sugar.getCount());
		assertEquals("李明", ((Doctor) sugar.getItemAtPosition(0)).getName());

		ActDoctorInfo info = info(sugar, 0);
		// The info page loads doctorInfo.action on the test server, keyed by the id of the doctor
		// in the clicked row.
		assertEquals(server.url() + "/appInterface/doctorInfo.action?doctorId=" + ((Doctor) sugar.getItemAtPosition(0)).getDoctorId(),
				shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadedUrl());
		assertTrue(info.findViewById(R.id.btn_follow).isShown());
		click(info, R.id.btn_follow);
		ActAddDesc desc = startedForResult(info);
		// With no card yet, following passes through ActAddDesc to create one.
		click(desc, "新建健康卡");
		ActPatientCard3 card = startedForResult(desc);
		assertEquals("新建健康卡", text(card, R.id.lm_textview));
		fillNewCard(card);
		follow(card, "关注成功！");
		handBack(card, desc);
		// Results return in the reverse order the screens were opened: card, then desc, then info.
		// The info screen then closes.
		handBack(desc, info);
		assertTrue(info.isFinishing());

		// Now that the card exists, following goes straight to it.
		info = info(other, 0);
		click(info, R.id.btn_follow);
		card = startedForResult(info);
		waitLoaded();
		assertEquals("我的健康卡", text(card, R.id.lm_textview));
		assertEquals("张三", text(card, R.id.tv_name));
		follow(card, "关注成功！");
		handBack(card, info);
		assertTrue(info.isFinishing());
		// Button btn_03 lists the doctors followed, which are now both doctors from the two lists.
		assertEquals(2, list(doctors, R.id.btn_03).getCount());
	}

	@Test
	public void followDoctorByScanningItsCode() throws Exception {
		// With a card already present, 下一步 goes straight to ActPatientCard3, as the name check
		// below confirms.
		addSelfCard();
		Activity home = start(logIn(PATIENT, PASSWORD));
		((ListView) home.findViewById(R.id.menu_listview)).performItemClick(null, 1, 1);
		Activity index = start(nextStarted(home));
		click(index, "通过医生编码关注");
		Activity bind = start(nextStarted(index));
		waitLoaded();

		// Registers camera 0 with Robolectric before the capture screen opens one.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		click(bind, "扫描");
		CaptureActivity capture = startedForResult(bind);
		showQr(capture, LI_MING);
		handBack(capture, bind);
		// The decoded text is carried back to the bind form and fills its code field.
		assertEquals(LI_MING, text(bind, R.id.tv_code));

		click(bind, "下一步");
		ActPatientCard3 card = startedForResult(bind);
		waitLoaded();
		assertEquals("张三", text(card, R.id.tv_name));
		follow(card, "关注成功！");
		handBack(card, bind);
		assertTrue(bind.isFinishing());
	}

	/** Holds a QR code of the text before the camera the screen opened. */
	private static void showQr(CaptureActivity capture, String text) throws Exception {
		// Reflection reaches the Camera instance that CaptureActivity keeps in its field named
		// camera.
		Field field = CaptureActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(capture);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The QR code is encoded at the exact preview size, so each matrix cell maps to one frame
		// pixel.
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// width × height × 3 / 2 is the size of a YUV420 frame such as NV21, the default preview
		// format: a full-size luma plane followed by quarter-size chroma. For example, 640×480
		// gives 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// A value of 128 makes the chroma bytes colourless. Only the luma plane is overwritten
		// below.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Only the luma plane is written: dark modules become 0 and light ones become 255,
				// the values the decoder thresholds.
				frame[y * size.width + x] = qr.get(x, y) ? 0 : (byte) 255;
			}
		}
		// Feeds the frame to the preview callback that the capture screen registered, as a real
		// camera would.
		shadowOf(camera).invokePreviewCallback(frame);
	}

	@Test
	public void followedDoctorsListedWithConsultAndNoFollowButton() {
		addSelfCard();
		BindDoctorReq req = new BindDoctorReq();
		req.setDoctorId(LI_MING);
		// The follow is made directly through the request, so the lists open with 李明 already
		// followed.
		ContentProvider.getInstance(RuntimeEnvironment.getApplication()).bindDoctor(req);

		ListView followed = list(doctors(), R.id.btn_03);
		Activity list = (Activity) followed.getContext();
		assertEquals("我关注的医生", text(list, R.id.lm_textview));
		assertEquals(1, followed.getCount());
		assertEquals("李明", ((Doctor) followed.getItemAtPosition(0)).getName());
		// For a doctor who is already followed, the info screen hides its follow button.
		assertFalse(info(followed, 0).findViewById(R.id.btn_follow).isShown());
		click(list, "在线咨询");
		assertEquals(ActConsult.class.getName(), nextStarted(list).getComponent().getClassName());
	}

	@Test
	public void followRefusedForEmptyOrUnknownCodeAndIncompleteNewCard() {
		// Only the login session is needed here; the home screen is never started.
		logIn(PATIENT, PASSWORD); // no card of his own yet
		ActBindDoctor bind = start(ActBindDoctor.class, null);
		waitLoaded();
		ShadowToast.reset();
		click(bind, "下一步");
		// An empty code is refused before any screen opens.
		assertEquals("医生编码不能为空！", toast());

		// An unknown code still advances to the card. The server reports 医生不存在 only when the card
		// is saved.
		type(bind, R.id.tv_code, "9999");
		click(bind, "下一步");
		ActAddDesc desc = startedForResult(bind);
		click(desc, "新建健康卡");
		ActPatientCard3 card = startedForResult(desc);
		// A new card is refused before the doctor is checked, and the name is the first field
		// required.
		follow(card, "必须填写姓名!");
		fillNewCard(card);
		follow(card, "医生不存在");
		assertFalse(card.isFinishing());
	}
}
