/*
 * Drives the doctor-side screens end to end against the JobTest server. Each test logs in through
 * the real login flow, taps through activities by id or by visible text, and then checks what the
 * screens and the server hold. The helpers build shared state through ContentProvider calls:
 * follow binds the patient's meter for his father, fills both patient cards and binds the doctor.
 * So any test that reaches the doctor home's patient or the blood record must go through followed
 * first. Navigation always takes the intent one screen started and starts it, so every step needs
 * the previous tap to have started something.
 */
package com.company.ydxty.ui.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.ydxty.JobTest;
import com.company.ydxty.R;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.AddPatientInfoReq;
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;
import com.company.ydxty.http.domain.BindDoctorReq;
import com.company.ydxty.http.domain.DeviceBindReq;
import com.company.ydxty.http.domain.RegisterReq;
import com.company.ydxty.http.domain.UpdatePatientInfoReq;
import com.company.ydxty.model.Doctor;
import com.company.ydxty.ui.index.ActDepartment;
import com.company.ydxty.ui.index.ActDoctorIndex;
import com.company.ydxty.ui.index.ActPatientIndex;
import com.company.ydxty.ui.index.ActPatientManage;
import com.company.ydxty.ui.index.ActUnReview;
import com.company.ydxty.ui.login.ActLogin;
import com.company.ydxty.ui.login.ActTest;
import com.company.ydxty.ui.patient.ActUserCenter;
import com.company.ydxty.ui.register.ActImageCrop;
import com.company.ydxty.ui.register.ActImageUpload;
import com.company.ydxty.util.MD5;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes the pie ring and the business card QR bitmap really drawn, so their
 * pixels can be read back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoctorSideJobTest extends JobTest {

	// ---- D1..D11, each as the program reaches it

	@Test
	public void d1NewDoctorCompletesProfileAndWaitsForApproval() {
		// A fresh number, so register creates a new account; userType "1" makes it the doctor
		// kind, as the later landings on ActDepartment and ActDoctorIndex show.
		String mobile = "13900000009";
		BaseReq sms = new BaseReq();
		sms.setMobile(mobile);
		cp().sendSmsCode(sms);
		RegisterReq reg = new RegisterReq();
		reg.setMobile(mobile);
		reg.setPassword(PASSWORD);
		// The SMS code is read back from the test server for the number sendSmsCode just served;
		// without that call there is no code to read.
		reg.setSy(server.smsCode(mobile));
		reg.setUserType("1");
		assertOk(cp().register(reg));

		// An account that has not filled its profile lands on the department picker, not the
		// doctor home.
		Intent next = logIn(mobile, PASSWORD);
		assertEquals(ActDepartment.class.getName(), next.getComponent().getClassName());
		ActDepartment dept = start(next);
		click(dept, R.id.btn_neike);
		ActEditBaseInfo edit = startedForResult(dept);
		type(edit, R.id.etName, "赵六");
		type(edit, R.id.hospital, "市第一医院");
		click(edit, R.id.etDepartment);
		ActKeshi keshi = startedForResult(edit);
		clickRow(keshi, R.id.listview, "内分泌科");
		handBack(keshi, edit);
		assertEquals("内分泌科", text(edit, R.id.etDepartment));
		// Submitting finishes the edit screen, and the toast says the review takes up to 24 hours;
		// the toast is read only once waitFor has seen the finish.
		click(edit, "提交");
		waitFor(edit::isFinishing);
		assertTrue(toast().contains("24小时之内"));
		handBack(edit, dept);
		// With the profile sent, the department screen moves on to the pending-review screen.
		ActUnReview review = start(nextStarted(dept));
		// Until approved the doctor's 个人中心 offers only the account: no card, no base info.
		clickRow(review, R.id.menu_listview, "个人中心");
		ActInfoManage account = start(nextStarted(review));
		assertEquals(View.GONE, account.findViewById(R.id.btn_card).getVisibility());
		assertEquals(View.GONE, account.findViewById(R.id.btn_baseinfo).getVisibility());

		// Once the server approves the account, the same credentials land on the doctor home, and
		// the Doctor extra carries the hospital and department typed before the review.
		server.approveDoctor(mobile);
		next = logIn(mobile, PASSWORD);
		assertEquals(ActDoctorIndex.class.getName(), next.getComponent().getClassName());
		Doctor doctor = (Doctor) next.getSerializableExtra("doctor");
		assertEquals("内分泌科", doctor.getDepartment());
		assertEquals("市第一医院", doctor.getHospital());
		// The home title joins name and mobile as name(mobile).
		assertEquals("赵六(" + mobile + ")", title(start(next)));
	}

	@Test
	public void d2DoctorHomeListsFollowersMeterPatientAndOpensDiabeticCard() {
		// The father added by follow shows on the doctor home. Age 61, req5 "2" and req8 "3" set
		// there come back as the texts checked here, and this route hides the bottom area.
		ActPatientBaseInfo info = openFromHome();
		assertEquals("张父的基本资料", title(info));
		assertEquals("61", text(info, R.id.tv_age));
		assertEquals("II型糖尿病", text(info, R.id.tv_req5));
		assertEquals("父亲", text(info, R.id.tv_relationship));
		assertEquals("高血压，心脑血管疾病", text(info, R.id.tv_req8));
		assertEquals(View.GONE, info.findViewById(R.id.bottom).getVisibility());
	}

	@Test
	public void d3PatientManageOpensCardWithBottomArea() {
		// Reaching a card through 用户管理 opens ActPatientBaseInfo2 for the patient himself, with the
		// description set in follow and a visible bottom area.
		ActDoctorIndex home = start(followed());
		clickRow(home, R.id.menu_listview, "用户管理");
		ActPatientManage manage = start(nextStarted(home));
		clickRow(manage, R.id.listview, "张三");
		ActPatientBaseInfo2 info = start(nextStarted(manage));
		assertEquals("张三的基本资料", title(info));
		assertEquals("高血压，心脑血管疾病", text(info, R.id.tv_req8));
		assertEquals("多饮多尿", text(info, R.id.tv_req_description2));
		assertEquals(View.VISIBLE, info.findViewById(R.id.bottom).getVisibility());
	}

	@Test
	public void d4BloodRecordCountsThirtyDaysInBands() {
		ActBloodRecordPie pie = bloodRecord();
		assertEquals("张父的血糖记录", title(pie));
		// Seeded readings of meter 20140002: 6.1-7.2: 6.3; 3.36-6.1: 5.6.
		assertCounts(pie, "0次", "0次", "1次", "1次", "0次");
		// div3 shows one band's share of all counted readings: 1 of 2 here gives 50.0%.
		assertEquals("50.0%", text(pie, R.id.div3));
		Bitmap ring = ring(pie);
		// Clockwise from 3 o'clock: green half of the circle first, light blue half last.
		assertEquals(pie.getResources().getColor(R.color.green), ringAt(ring, 20));
		assertEquals(pie.getResources().getColor(R.color.lightblue), ringAt(ring, 345));
		// One table row per day over 30 days. Row 1 is yesterday, whose 5.6 sits in the tv_zacq
		// column, while the tv_zach column shows - where there is no reading.
		ListView table = pie.findViewById(R.id.listview);
		assertEquals(30, table.getAdapter().getCount());
		View yesterday = table.getAdapter().getView(1, null, table);
		assertEquals("5.6", ((TextView) yesterday.findViewById(R.id.tv_zacq)).getText().toString());
		assertEquals("-", ((TextView) yesterday.findViewById(R.id.tv_zach)).getText().toString());
	}

	@Test
	public void d5DoctorEditsBaseInfoThroughSbAndShowsCard() throws Exception {
		// The seeded doctor's stored base info prefills the form, so the hospital field already
		// holds the stored value.
		ActInfoManage manage = infoManage();
		click(manage, R.id.btn_baseinfo);
		ActEditBaseInfo edit = start(nextStarted(manage));
		assertEquals("市人民医院", text(edit, R.id.hospital));
		click(edit, R.id.etDepartment);
		// From the base-info form the department goes through ActSB, whose btn_5 opens the
		// department list. Each picker returns its choice to the screen that started it, so both
		// hand-backs are needed, innermost first.
		ActSB sb = startedForResult(edit);
		click(sb, R.id.btn_5);
		ActKeshi keshi = startedForResult(sb);
		clickRow(keshi, R.id.listview, "小儿内科");
		handBack(keshi, sb);
		handBack(sb, edit);
		assertEquals("小儿内科", text(edit, R.id.etDepartment));
		type(edit, R.id.hospital, "市儿童医院");
		click(edit, "提交");
		waitFor(edit::isFinishing);
		// A new login fetches the Doctor from the server, so these asserts prove the edit was
		// stored, not only shown.
		Doctor doctor = (Doctor) logIn(DOCTOR, PASSWORD).getSerializableExtra("doctor");
		assertEquals("小儿内科", doctor.getDepartment());
		assertEquals("市儿童医院", doctor.getHospital());

		click(manage, R.id.btn_card);
		ActBusinessCard card = start(nextStarted(manage));
		assertEquals("姓名:李明", text(card, R.id.name));
		// The QR bitmap is laid over an opaque white bitmap before decoding. RGBLuminanceSource
		// reads only the colour channels, so any transparent pixel would otherwise count as dark.
		Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.ivcode)).getDrawable()).getBitmap();
		Bitmap onWhite = Bitmap.createBitmap(qr.getWidth(), qr.getHeight(), Bitmap.Config.ARGB_8888);
		new Canvas(onWhite).drawColor(Color.WHITE);
		new Canvas(onWhite).drawBitmap(qr, 0, 0, null);
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		onWhite.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
		// The decoded text must be exactly the doctor id.
		assertEquals(doctor.getDoctorId(), read);
	}

	@Test
	public void d6PatientChangesMobileFromUserCenterAndLogsInAgain() {
		// The patient logs in so the user center has an account to show and edit.
		logIn(PATIENT, PASSWORD);
		ActUserCenter center = start(ActUserCenter.class, null);
		click(center, R.id.btn_bound);
		ActEditMobilePhone edit = start(nextStarted(center));
		String mobile = "13800000099";
		type(edit, R.id.etMobile, mobile);
		// For a mobile change the SMS code lasts 20 minutes, and the code button then reads 短信已发送.
		submitExpecting(edit, "获取验证码", "短信验证码已发送，20分钟有效，请注意查收！");
		assertEquals("短信已发送", text(edit, R.id.btn_smscode));
		type(edit, R.id.etCode, server.smsCode(mobile));
		type(edit, R.id.etPassword, PASSWORD);
		click(edit, "确认修改");
		waitFor(edit::isFinishing);
		assertEquals("修改成功！", toast());
		// The next start logs in with the remembered account.
		assertEquals(ActPatientIndex.class.getName(), logInRemembered());
		// The user center of the new session shows the new number.
		assertEquals("我的电话：" + mobile, text(start(ActUserCenter.class, null), R.id.mobile));
		// The doctor's 个人中心 opens the same screen.
		ActInfoManage manage = start(ActInfoManage.class, new Intent().putExtra("flag", true));
		click(manage, R.id.btn_bound);
		assertEquals(ActEditMobilePhone.class.getName(), nextStarted(manage).getComponent().getClassName());
	}

	@Test
	public void d7DoctorChangesPasswordAndLogsInAgain() {
		ActInfoManage manage = infoManage();
		click(manage, R.id.btn_password);
		ActEditPassword edit = start(nextStarted(manage));
		type(edit, R.id.etUserName, DOCTOR);
		// In the password flow the code lasts 3 minutes, and the button then counts down as
		// 重新获取(…) and is not clickable while it does.
		submitExpecting(edit, "获取验证码", "短信验证码已发送，3分钟有效，请注意查收！");
		waitFor(() -> text(edit, R.id.btn_smscode).startsWith("重新获取("));
		assertFalse(edit.findViewById(R.id.btn_smscode).isClickable());
		type(edit, R.id.etCode, server.smsCode(DOCTOR));
		type(edit, R.id.etOldPassWord, PASSWORD);
		type(edit, R.id.etNewPassWord, "654321");
		click(edit, "确认修改");
		waitFor(edit::isFinishing);
		assertEquals("密码修改成功！", toast());
		// The remembered account still logs in to the doctor home after the change.
		assertEquals(ActDoctorIndex.class.getName(), logInRemembered());
	}

	@Test
	public void d8DoctorUploadsCroppedPhotoFromAlbum() throws Exception {
		// The picked photo is a 400x300 solid blue JPEG written to a temp file, whose path Album
		// serves.
		File file = File.createTempFile("photo", ".jpg");
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Album reads this static path on every query, so it must be set before the upload screen
		// resolves the picked URI.
		Album.path = file.getPath();
		// Album is registered under the jobsd.album authority, which the result URI below names.
		Robolectric.setupContentProvider(Album.class, "jobsd.album");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActInfoManage manage = infoManage();
		click(manage, R.id.btn_imageupload);
		ActImageUpload upload = start(nextStarted(manage));
		click(upload, R.id.tvOpenAlbum);
		// The album pick is started for a result that the test answers itself, with a content URI
		// of Album.
		Intent pick = startedForResultIntent(upload);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://jobsd.album/1")));
		// The returned URI makes the upload screen start the crop screen; the crop's right button
		// confirms it and its result is handed back.
		ActImageCrop crop = startedForResult(upload);
		crop.doClickRightBtn(null);
		handBack(crop, upload);
		assertFalse("the crop comes back in a file of its own",
				file.getPath().equals(shadowOf(crop).getResultIntent().getStringExtra("path")));
		// Uploading sends the crop. The server then serves it under /upload/ named by the doctor
		// id, at 240 by 240 although the source was 400x300.
		upload.doClickRightBtn(null);
		assertEquals("上传成功！", toast());
		String doctorId = ((Doctor) manage.getIntent().getSerializableExtra("doctor")).getDoctorId();
		try (InputStream in = new URL(server.url() + "/upload/" + doctorId + ".jpg").openStream()) {
			java.awt.image.BufferedImage avatar = ImageIO.read(in);
			assertEquals(240, avatar.getWidth());
			assertEquals(240, avatar.getHeight());
		}
	}

	/** The gallery: every picture is the one at path. */
	public static class Album extends android.content.ContentProvider {
		/**
		 * Static so that the test can set it and the provider instance Robolectric creates can
		 * read it; only d8 sets it.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void d9PaperRecordListsStripsUsedByPatient() {
		// followed is called for its effect, the patient following the doctor; its intent is not
		// started.
		followed();
		ActPaperRecord record = start(ActPaperRecord.class, new Intent().putExtra("userId", patientId()));
		ListView list = record.findViewById(R.id.listview);
		// The screen waits for the strip count of 11 to load; the patient's own row is then the
		// first one.
		waitFor(() -> row(list, "已用试纸：11") >= 0);
		assertEquals(0, row(list, "张三"));
	}

	@Test
	public void d10PatientAddRegistersPatientForDoctor() {
		logIn(DOCTOR, PASSWORD);
		ActPatientAdd add = start(ActPatientAdd.class, null);
		type(add, R.id.etName, "孙七");
		type(add, R.id.etMobile, "13700000007");
		type(add, R.id.etAge, "60");
		// Registration needs name and mobile; the age of 60 comes back on the card.
		click(add, R.id.btnSubmit);
		assertEquals("登记成功！", toast());
		// A fresh login intent starts the home again, so its list is fetched after the
		// registration.
		ActDoctorIndex home = start(ActDoctorIndex.class, logIn(DOCTOR, PASSWORD));
		clickRow(home, R.id.listview, "孙七");
		ActPatientBaseInfo2 info = start(nextStarted(home));
		assertEquals("60", text(info, R.id.tv_age));
	}

	@Test
	public void d11TestScreenShowsAndCloses() {
		// ActTest is titled 科室, and its left button finishes it.
		ActTest test = start(ActTest.class, null);
		assertEquals("科室", title(test));
		test.doClickLeftBtn(null);
		assertTrue(test.isFinishing());
	}

	// ---- rules and error paths the jobs rest on

	@Test
	public void bandsTakeLowerBoundOneReadingPerMealAndThirtyDays() {
		// Each pair is days ago and value. Lower bounds count: 8.8 goes to band 1, 7.2 to band 2,
		// 6.1 to band 3 and 3.36 to band 4. 9.5 shares a breakfast ten days ago with 8.8, so only
		// one of them counts; -1 fits no band, and 40 days ago is outside the 30 days.
		String[][] readings = {{"10", "8.8"}, {"10", "9.5"}, {"11", "7.2"}, {"12", "6.1"}, {"13", "3.36"}, {"14", "-1"}, {"40", "2.0"}};
		for (String[] r : readings) {
			// Both times fall in breakfast, which ends at 08:30; only 9.5 is ten minutes later.
			server.addReading("20140002", r[1], LocalDate.now().minusDays(Integer.parseInt(r[0])) + (r[1].equals("9.5") ? " 07:10:00" : " 07:00:00"));
		}
		ActBloodRecordPie pie = bloodRecord();
		// Seeded 0, 0, 1, 1, 0; 8.8 and 9.5 share a breakfast, -1 is in no band, 40 days ago is out.
		assertCounts(pie, "1次", "1次", "2次", "2次", "0次");
		// Band 3 holds 2 of the 6 counted readings: 33.3%.
		assertEquals("33.3%", text(pie, R.id.div3));
		// The slices are exact shares: red ends at 60 degrees, green at 240.
		Bitmap ring = ring(pie);
		// Six readings give 60 degrees each: band 1 red 0 to 60, band 2 orange 60 to 120, band 3
		// green 120 to 240, band 4 light blue 240 to 360. So 65 and 245 sit just past two slice
		// ends.
		assertEquals(pie.getResources().getColor(R.color.orange), ringAt(ring, 65));
		assertEquals(pie.getResources().getColor(R.color.lightblue), ringAt(ring, 245));
	}

	@Test
	public void editFormsStopAtFirstEmptyField() {
		logIn(DOCTOR, PASSWORD);
		ActEditBaseInfo base = start(ActEditBaseInfo.class, null);
		submitExpecting(base, "提交", "姓名不能为空！");
		type(base, R.id.etName, "李明");
		submitExpecting(base, "提交", "医院不能为空！");
		type(base, R.id.hospital, "市人民医院");
		submitExpecting(base, "提交", "科室不能为空！");

		ActEditMobilePhone mobile = start(ActEditMobilePhone.class, null);
		// On the mobile form the code button and the confirm button word the empty-number message
		// differently.
		submitExpecting(mobile, "获取验证码", "手机号码不能为空!");
		submitExpecting(mobile, "确认修改", "新手机号码不能为空！");
		type(mobile, R.id.etMobile, "13800000099");
		submitExpecting(mobile, "确认修改", "验证码不能为空!");
		type(mobile, R.id.etCode, "123456");
		submitExpecting(mobile, "确认修改", "密码不能为空！");

		ActEditPassword password = start(ActEditPassword.class, null);
		submitExpecting(password, "获取验证码", "手机号码不能为空!");
		// On the password form both buttons give the same empty-number message.
		submitExpecting(password, "确认修改", "手机号码不能为空!");
		type(password, R.id.etUserName, DOCTOR);
		submitExpecting(password, "确认修改", "验证码不能为空!");
		type(password, R.id.etCode, "123456");
		submitExpecting(password, "确认修改", "旧密码不能为空!");
		type(password, R.id.etOldPassWord, PASSWORD);
		submitExpecting(password, "确认修改", "新密码不能为空!");

		ActPatientAdd add = start(ActPatientAdd.class, null);
		submitExpecting(add, "提交", "姓名不能为空");
		type(add, R.id.etName, "孙七");
		submitExpecting(add, "提交", "手机不能为空");
		// No code was ever sent for this number: the get-code press came while the field was
		// empty, and confirm presses send none.
		assertEquals(null, server.smsCode("13800000099"));
	}

	@Test
	public void wrongCodeOrPasswordChangesNothing() {
		logIn(DOCTOR, PASSWORD);
		ActEditMobilePhone mobile = start(ActEditMobilePhone.class, null);
		type(mobile, R.id.etMobile, "13900000099");
		submitExpecting(mobile, "获取验证码", "短信验证码已发送，20分钟有效，请注意查收！");
		String code = server.smsCode("13900000099");
		// Types a code certain to be wrong: 111111 if the real one happens to be 000000, otherwise
		// 000000.
		type(mobile, R.id.etCode, code.equals("000000") ? "111111" : "000000");
		type(mobile, R.id.etPassword, PASSWORD);
		submitExpecting(mobile, "确认修改", "短信验证码错误");
		type(mobile, R.id.etCode, code);
		type(mobile, R.id.etPassword, "000000");
		// With the right code but a wrong password the server answers 用户名或密码错误, and the screen
		// stays open.
		submitExpecting(mobile, "确认修改", "用户名或密码错误");
		assertFalse(mobile.isFinishing());

		ActEditPassword password = start(ActEditPassword.class, null);
		type(password, R.id.etUserName, DOCTOR);
		// No code has been requested on this form yet, so 000000 is rejected as a wrong code.
		type(password, R.id.etCode, "000000");
		type(password, R.id.etOldPassWord, PASSWORD);
		type(password, R.id.etNewPassWord, "654321");
		submitExpecting(password, "确认修改", "短信验证码错误");
		submitExpecting(password, "获取验证码", "短信验证码已发送，3分钟有效，请注意查收！");
		type(password, R.id.etCode, server.smsCode(DOCTOR));
		type(password, R.id.etOldPassWord, "000000");
		submitExpecting(password, "确认修改", "用户名或密码错误");
		assertFalse(password.isFinishing());
		// The original password still logs in, so neither failed attempt changed the account.
		assertEquals(ActDoctorIndex.class.getName(), logInRemembered());
	}

	// ---- helpers

	private static ContentProvider cp() {
		// This is the app's HTTP business layer, taken through getInstance for the application
		// context, not android.content.ContentProvider.
		return ContentProvider.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Fills the login fields that authenticated requests carry: mobile, sy fixed at 1234, and the
	 * password as the MD5 of PASSWORD followed by that same 1234.
	 */
	private static <T extends BaseReq> T as(String mobile, T req) {
		req.setMobile(mobile);
		req.setSy("1234");
		req.setPassword(new MD5().getMD5ofStr(PASSWORD + "1234"));
		return req;
	}

	private static void assertOk(BaseRes res) {
		// A reply counts as success only when its XML carries code value 0000; on failure the
		// whole XML is the assert message.
		assertTrue(res.getXml(), res.getXml().contains("<code value=\"0000\""));
	}

	/**
	 * 张三 binds meter 20140002 for his father and fills its card, as ActBindDevice and the step card do, makes his own
	 * health card, as ActAddDesc and ActPatientCard3 do, and follows the doctor.
	 */
	private static void follow(String doctorId) {
		// Meter 20140002 is bound for the father, and the bind reply carries the new patient id
		// that the father's card update needs.
		DeviceBindReq meter = as(PATIENT, new DeviceBindReq());
		meter.setCode("20140002");
		meter.setRelationship("父亲");
		BaseRes bound = cp().bindDevice(meter);
		assertOk(bound);
		Matcher id = Pattern.compile("<patientId value=\"(\\d+)\"").matcher(bound.getXml());
		assertTrue(id.find());
		UpdatePatientInfoReq father = as(PATIENT, new UpdatePatientInfoReq());
		father.setId(id.group(1));
		father.setName("张父");
		father.setSex("1");
		father.setAge("61");
		father.setRelationship("父亲");
		// req5 2 and req8 3 show on the cards as II型糖尿病 and 高血压，心脑血管疾病.
		father.setReq5("2");
		father.setReq8("3");
		assertOk(cp().updatePatientInfo(father));
		// The patient's own card must exist before patientId can read its id.
		AddPatientInfoReq card = as(PATIENT, new AddPatientInfoReq());
		card.setName("张三");
		assertOk(cp().addPatientInfo(card));
		UpdatePatientInfoReq update = as(PATIENT, new UpdatePatientInfoReq());
		update.setId(patientId());
		update.setSex("1");
		update.setAge("56");
		update.setRelationship("本人");
		update.setReq5("2");
		update.setReq8("3");
		update.setReqDescription2("多饮多尿");
		assertOk(cp().updatePatientInfo(update));
		BindDoctorReq bind = as(PATIENT, new BindDoctorReq());
		bind.setDoctorId(doctorId);
		// Binding comes last, so the doctor's lists see a follower whose cards are already filled.
		assertOk(cp().bindDoctor(bind));
	}

	private static String patientId() {
		// Reads the first <id value="…"> in the patient's own info XML; the test fails if there is
		// none.
		Matcher m = Pattern.compile("<id value=\"(\\d+)\"").matcher(cp().getSelfPatientInfo(as(PATIENT, new BaseReq())).getXml());
		assertTrue(m.find());
		return m.group(1);
	}

	/** The doctor logs in after 张三 followed him. */
	private static Intent followed() {
		// Logs in first only to learn the doctor id that follow binds to. The caller starts the
		// intent, so the home loads after the follow exists.
		Intent home = logIn(DOCTOR, PASSWORD);
		follow(((Doctor) home.getSerializableExtra("doctor")).getDoctorId());
		return home;
	}

	/** The doctor taps the patient of 张三's meter on his home list. */
	private static ActPatientBaseInfo openFromHome() {
		ActDoctorIndex home = start(followed());
		clickRow(home, R.id.listview, "张父");
		return start(nextStarted(home));
	}

	private static ActBloodRecordPie bloodRecord() {
		ActPatientBaseInfo info = openFromHome();
		// The right title button opens the blood record of the shown patient.
		info.doClickRightBtn(null);
		ActBloodRecordPie pie = start(nextStarted(info));
		// The chart view is added only once data arrives, so counts and ring are read after that.
		waitFor(() -> ((ViewGroup) pie.findViewById(R.id.piechart)).getChildCount() > 0);
		return pie;
	}

	private static ActInfoManage infoManage() {
		ActDoctorIndex home = start(logIn(DOCTOR, PASSWORD));
		clickRow(home, R.id.menu_listview, "个人中心");
		return start(nextStarted(home));
	}

	/** Starts ActLogin as the next start does, with the remembered account, and logs in: the screen it lands on, or the toast. */
	private static String logInRemembered() {
		ActLogin login = start(ActLogin.class, null);
		// Old toasts are cleared so that only a toast from this login can end the wait.
		ShadowToast.reset();
		click(login, "登录");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		// getNextStartedActivity consumes the intent, so a later nextStarted does not see it
		// again.
		return next != null ? next.getComponent().getClassName() : ShadowToast.getTextOfLatestToast().toString();
	}

	/** The chart of the pie screen, drawn. */
	private static Bitmap ring(Activity pie) {
		// 360x400 puts the ring's centre at (180,200), where ringAt samples.
		Bitmap ring = Bitmap.createBitmap(360, 400, Bitmap.Config.ARGB_8888);
		((ViewGroup) pie.findViewById(R.id.piechart)).getChildAt(0).draw(new Canvas(ring));
		return ring;
	}

	/** The ring's colour at this angle, clockwise from 3 o'clock, as PieChart draws it around (180, 200). */
	private static int ringAt(Bitmap ring, double degrees) {
		double r = Math.toRadians(degrees);
		// Samples on a 120 pixel radius; y grows downward, so positive angles run clockwise. At 65
		// degrees: (180+50, 200+108) = (230, 308).
		return ring.getPixel(180 + (int) (120 * Math.cos(r)), 200 + (int) (120 * Math.sin(r)));
	}

	/** The intent of a start for a result that the test answers itself. */
	private static Intent startedForResultIntent(Activity activity) {
		// nextStarted waits for the start; the for-result record then gives the intent that the
		// test answers with receiveResult.
		nextStarted(activity);
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	/** Taps the button and waits for the message it shows. */
	private static void submitExpecting(Activity activity, String button, String message) {
		// Clearing toasts first makes toast() report this tap's message, not an earlier one.
		ShadowToast.reset();
		click(activity, button);
		assertEquals(message, toast());
	}

	private static void assertCounts(Activity pie, String... counts) {
		// Bands 1 to 5 in screen order, so counts needs five entries.
		int[] ids = {R.id.count1, R.id.count2, R.id.count3, R.id.count4, R.id.count5};
		for (int i = 0; i < ids.length; i++) {
			assertEquals("band " + (i + 1), counts[i], text(pie, ids[i]));
		}
	}

	/** Taps the list row that shows this text, once the list has it. */
	private static void clickRow(Activity activity, int listId, String text) {
		ListView list = activity.findViewById(listId);
		// Rows can arrive after the screen starts, so the index is looked up again after the wait.
		waitFor(() -> row(list, text) >= 0);
		int i = row(list, text);
		// The click passes a freshly built row view and uses the position as its id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	private static int row(ListView list, String text) {
		// Builds every row with no view to reuse, so rows off screen are searched too; the first
		// match wins, and -1 means none.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (has(list.getAdapter().getView(i, null, list), text)) {
				return i;
			}
		}
		return -1;
	}

	private static boolean has(View view, String text) {
		// Exact text match through contentEquals, which also takes spanned text; groups are
		// searched depth first.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (has(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String title(Activity activity) {
		return text(activity, R.id.lm_textview);
	}
}
