/*
 * Shows a grid of department buttons for a doctor to choose from, and a sliding side menu whose
 * behaviour depends on the launching intent's "type" extra. Tapping a department opens
 * ActEditBaseInfo for a result. When that returns OK in the "1" mode, LoginTask logs in again with
 * the saved account and password, parses the XML reply into a LoginRes, and routes to
 * ActDoctorIndex or ActUnReview. In the other mode the activity simply reports RESULT_OK to its
 * caller. The "type" extra is read again on every left-button press, back press and result, so it
 * must stay the same for the activity's lifetime.
 */
package com.company.ydxty.ui.index;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.company.ydxty.AsyncReqTask;
import com.company.ydxty.R;
import com.company.ydxty.enums.RequestCode;
import com.company.ydxty.http.HttpResponseCode;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;
import com.company.ydxty.http.domain.LoginRes;
import com.company.ydxty.model.Device;
import com.company.ydxty.model.Doctor;
import com.company.ydxty.slidingmenu.BaseSlidingFragmentActivity;
import com.company.ydxty.slidingmenu.SlidingMenu;
import com.company.ydxty.ui.doctor.ActEditBaseInfo;
import com.company.ydxty.ui.doctor.ActInfoManage;
import com.company.ydxty.ui.login.ActLogin;
import com.company.ydxty.ui.patient.ActSetting;
import com.company.ydxty.ui.widget.BottomTabHostBar;
import com.company.ydxty.ui.widget.RefreshListView;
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
 * Besides the department buttons it also serves as the side menu's item listener; the tab-change
 * and refresh callbacks it implements do nothing.
 */
public class ActDepartment extends BaseSlidingFragmentActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener,
		BottomTabHostBar.OnTabChangeListener,
		RefreshListView.OnRefreshListener {
	/**
	 * Configured in onCreate and used afterwards by doClickLeftBtn, onItemClick and onBackPressed,
	 * so those calls depend on onCreate having run.
	 */
	private SlidingMenu mSlidingMenu;

	private ImageView btnNeike;
	private ImageView btnWaike;
	private ImageView btnFuchanke;
	private ImageView btnChuanranke;
	private ImageView btnZhongyike;
	private ImageView btnErke;
	private ImageView btnNanke;
	private ImageView btnWuguanke;
	private ImageView btnZhongliuke;
	private ImageView btnPifuke;
	private ImageView btnJingshenke;
	private ImageView btnMeirongke;
	private ImageView btnYingyangke;

	/**
	 * True only inside the two-second window after a first back press while the menu is showing;
	 * onBackPressed sets it and thread resets it.
	 */
	boolean flag = false;

	/**
	 * Created on the main thread, so runnables posted to it run on the UI thread.
	 */
	private Handler handler = new Handler() {

	};

	// 双击返回退出：延时后恢复标志
	private Thread thread = new Thread() {
		@Override
		public void run() {
			// This is never started as a thread; handler.postDelayed only calls run() on the UI
			// thread. Because onBackPressed has just set flag to true, toggling it here turns it
			// back to false two seconds later.
			flag = !flag;
		}
	};

	@Override
	public void doClickLeftBtn(View v) {
		// Matches the icon chosen in onCreate: in mode "1" the left button opens the menu,
		// otherwise it acts as back.
		if ("1".equals(getIntent().getStringExtra("type"))) {
			mSlidingMenu.showMenu();
		} else {
			finish();
		}
	}

	@Override
	public void doClickRightBtn(View v) {
	}

	@Override
	public void onClick(View v) {
		// The checks are independent ifs, so a view matching none of the ids still launches with
		// text "" and i 0, the same index as 内科. The index order here differs from the field
		// order; for example btn_pifuke gives "皮肤性病科" with i 8.
		String text = "";
		int i = 0;
		if (v.getId() == R.id.btn_neike) {
			text = "内科";
			i = 0;
		}
		if (v.getId() == R.id.btn_waike) {
			text = "外科";
			i = 1;
		}
		if (v.getId() == R.id.btn_zhongyike) {
			text = "中医科";
			i = 2;
		}
		if (v.getId() == R.id.btn_fuchanke) {
			text = "妇产科";
			i = 3;
		}
		if (v.getId() == R.id.btn_erke) {
			text = "儿科";
			i = 4;
		}
		if (v.getId() == R.id.btn_nanke) {
			text = "男科";
			i = 5;
		}
		if (v.getId() == R.id.btn_wuguanke) {
			text = "五官科";
			i = 6;
		}
		if (v.getId() == R.id.btn_zhongliuke) {
			text = "肿瘤科";
			i = 7;
		}
		if (v.getId() == R.id.btn_pifuke) {
			text = "皮肤性病科";
			i = 8;
		}
		if (v.getId() == R.id.btn_chuanranke) {
			text = "传染科";
			i = 9;
		}
		if (v.getId() == R.id.btn_jingshenke) {
			text = "精神心理科";
			i = 10;
		}
		if (v.getId() == R.id.btn_meirongke) {
			text = "整形美容科";
			i = 11;
		}
		if (v.getId() == R.id.btn_yingyangke) {
			text = "营养科";
			i = 12;
		}
		Intent intent = new Intent(this, ActEditBaseInfo.class);
		intent.putExtra("text", text);
		intent.putExtra("i", i);
		// The result comes back to onActivityResult under the same requestregister code.
		startActivityForResult(intent, RequestCode.requestregister.getCode());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setBehindContentView(R.layout.main_left_layout);
		super.setContentView(R.layout.act_department);
		super.setTopLabel("选择医生所在科室");

		if ("1".equals(getIntent().getStringExtra("type"))) {
			super.setLeftButtonImage(R.drawable.zk_nav_menu_selector);
		} else {
			super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The menu sizes are fractions of this width; on a 1080-pixel screen the shadow is 1080/40
		// = 27 px and the main screen stays 1080/4 = 270 px visible.
		int mScreenWidth = dm.widthPixels;

		// config sliding menu
		mSlidingMenu = getSlidingMenu();
		this.mSlidingMenu.setMode(0);
		this.mSlidingMenu.setShadowWidth(mScreenWidth / 40);// 设置阴影图片的宽度
		this.mSlidingMenu.setBehindOffset(mScreenWidth / 4);// 设置菜单展开后主界面露出的宽度
		this.mSlidingMenu.setFadeDegree(0.35f);// SlidingMenu滑动时的渐变程度
		this.mSlidingMenu
				.setTouchModeAbove(0);
		this.mSlidingMenu.setShadowDrawable(R.drawable.shadow_left);// 设置阴影图片
		this.mSlidingMenu.setFadeEnabled(true);
		this.mSlidingMenu.setBehindScrollScale(0.333f);

		ListView mListView = (ListView) findViewById(R.id.menu_listview);
		// Position 0 and position 1 of this adapter are handled by onItemClick.
		mListView.setAdapter(new AdptUnboundDeviceMenu(this));
		mListView.setOnItemClickListener(this);
		// Starts with the content shown and the menu closed.
		mSlidingMenu.showContent();

		btnNeike = (ImageView) this.findViewById(R.id.btn_neike);
		btnNeike.setOnClickListener(this);
		btnWaike = (ImageView) this.findViewById(R.id.btn_waike);
		btnWaike.setOnClickListener(this);
		btnFuchanke = (ImageView) this.findViewById(R.id.btn_fuchanke);
		btnFuchanke.setOnClickListener(this);
		btnChuanranke = (ImageView) this.findViewById(R.id.btn_chuanranke);
		btnChuanranke.setOnClickListener(this);
		btnZhongyike = (ImageView) this.findViewById(R.id.btn_zhongyike);
		btnZhongyike.setOnClickListener(this);
		btnErke = (ImageView) this.findViewById(R.id.btn_erke);
		btnErke.setOnClickListener(this);
		btnNanke = (ImageView) this.findViewById(R.id.btn_nanke);
		btnNanke.setOnClickListener(this);
		btnWuguanke = (ImageView) this.findViewById(R.id.btn_wuguanke);
		btnWuguanke.setOnClickListener(this);
		btnZhongliuke = (ImageView) this.findViewById(R.id.btn_zhongliuke);
		btnZhongliuke.setOnClickListener(this);
		btnPifuke = (ImageView) this.findViewById(R.id.btn_pifuke);
		btnPifuke.setOnClickListener(this);
		btnJingshenke = (ImageView) this.findViewById(R.id.btn_jingshenke);
		btnJingshenke.setOnClickListener(this);
		btnMeirongke = (ImageView) this.findViewById(R.id.btn_meirongke);
		btnMeirongke.setOnClickListener(this);
		btnYingyangke = (ImageView) this.findViewById(R.id.btn_yingyangke);
		btnYingyangke.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK
				&& requestCode == RequestCode.requestregister.getCode()) {
			// Mode "1" logs in again so the new department is reflected in the doctor data,
			// instead of passing the result back.
			if ("1".equals(this.getIntent().getStringExtra("type"))) {
				MD5 md5 = new MD5();
				// Both credentials default to "" when nothing is stored, and the request is still
				// sent.
				String phone = PreferenceUtils.getPrefString(this,
						PreferenceConstants.USER_ACCOUNT, "");
				String password = PreferenceUtils.getPrefString(this,
						PreferenceConstants.USER_PASSWORD, "");
				BaseReq req = new BaseReq();
				req.setMobile(phone);
				req.setSy("1234");
				// The password is never sent as stored; the sy value is appended first and the
				// combined string is hashed, for example password "abc" hashes "abc" followed by
				// the sy string.
				req.setPassword(md5.getMD5ofStr(password + req.getSy()));
				LoginTask loginTask = new LoginTask();
				loginTask.execute(req);
			} else {
				this.setResult(RESULT_OK);
				this.finish();
			}
		}
		// 10000 is the request code used by the settings item in onItemClick; an OK result from it
		// sends the user to ActLogin and closes this screen.
		if (resultCode == RESULT_OK && requestCode == 10000) {
			startActivity(new Intent(this, ActLogin.class));
			finish();
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onTabChange(int postion) {

	}

	private class LoginTask extends AsyncReqTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// dismissLoadingDialog is only called in handleResponse, so the dialog stays up until
			// a response is delivered.
			showLoadingDialog();
		}

		@Override
		protected BaseRes doRequest(BaseReq req) {
			return ContentProvider.getInstance(getApplicationContext()).login(
					req);
		}

		@Override
		protected void handleResponse(BaseRes result) {
			dismissLoadingDialog();
			// The cast assumes login always returns a LoginRes.
			LoginRes res = (LoginRes) result;
			// The three network failure codes all show the same message and skip parsing; any
			// other code goes on to the XML below.
			if (HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(res.getCode())) {
				makeText("网络不给力");
			} else if (HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(res.getCode())) {
				makeText("网络不给力");
			} else if (HttpResponseCode.HTTP_EXCEPTION.equals(res.getCode())) {
				makeText("网络不给力");
			} else if (HttpResponseCode.SYSTEM_EXCEPTION.equals(res.getCode())) {
				makeText("系统异常");
			} else {
				try {
					String xml = result.getXml();
					InputStream inputStream = new ByteArrayInputStream(
							xml.getBytes());
					XmlPullParser pullParser = Xml.newPullParser();
					pullParser.setInput(inputStream, "UTF-8");
					int event = pullParser.getEventType();
					Device info = null;
					List<Device> deviceInfos = new ArrayList<Device>();
					// The loop reads one event at a time. Every value is taken from the first
					// attribute of its element, not from the element text. The extra next() after
					// each field skips one event past the start tag before the loop's own next()
					// advances again.
					while (event != XmlPullParser.END_DOCUMENT) {
						switch (event) {
						case XmlPullParser.START_TAG:
							// A new Device is started for each patient element. The patient fields
							// below write into whichever Device was started last.
							if ("patient".equals(pullParser.getName())) {
								info = new Device();
							} else if ("id".equals(pullParser.getName())) {
								res.setId(pullParser.getAttributeValue(0));
								pullParser.next();
							} else if ("code".equals(pullParser.getName())) {
								// The code parsed from the XML overwrites the response code, and
								// it is this value that picks the branch after parsing.
								res.setCode(pullParser.getAttributeValue(0));
								pullParser.next();
							} else if ("name".equals(pullParser.getName())) {
								res.setName(pullParser.getAttributeValue(0));
								pullParser.next();
							} else if ("desc".equals(pullParser.getName())) {
								res.setDesc(pullParser.getAttributeValue(0));
								pullParser.next();
							} else if ("userType".equals(pullParser.getName())) {
								res.setUserType(pullParser.getAttributeValue(0));
								pullParser.next();
							} else if ("patientId".equals(pullParser.getName())) {
								info.setPatientId(pullParser.getAttributeValue(0));
								pullParser.next();
							} else if ("patientType".equals(pullParser
									.getName())) {
								info.setPatientType(pullParser
										.getAttributeValue(0));
								pullParser.next();
							} else if ("relationShip".equals(pullParser
									.getName())) {
								info.setRelationShip(pullParser
										.getAttributeValue(0));
								pullParser.next();
							} else if ("isPrimary".equals(pullParser.getName())) {
								info.setPrimary("1".equals(pullParser
										.getAttributeValue(0)));
								pullParser.next();
							} else if ("isReceiveMessage".equals(pullParser
									.getName())) {
								info.setReceiveMessage("1".equals(pullParser
										.getAttributeValue(0)));
								pullParser.next();
							} else if ("isCurrentDevice".equals(pullParser
									.getName())) {
								info.setCurrentDevice("1".equals(pullParser
										.getAttributeValue(0)));
								pullParser.next();
							} else if ("pmobile".equals(pullParser.getName())) {
								info.setPmobile(pullParser.getAttributeValue(0));
								pullParser.next();
							} else if ("sn".equals(pullParser.getName())) {
								info.setSn(pullParser.getAttributeValue(0));
								pullParser.next();
							} else if ("deviceMobile"
									.equals(pullParser.getName())) {
								info.setDeviceMobile(pullParser
										.getAttributeValue(0));
								pullParser.next();
							} else if ("leftPage".equals(pullParser.getName())) {
								info.setLeftPage(pullParser.getAttributeValue(0));
								pullParser.next();
							} else if ("technicalTitle".equals(pullParser
									.getName())) {
								res.setTechnicalTitle(pullParser
										.getAttributeValue(0));
								pullParser.next();
							} else if ("hospital".equals(pullParser.getName())) {
								res.setHospital(pullParser.getAttributeValue(0));
								pullParser.next();
							}else if ("department".equals(pullParser.getName())) {
								res.setDepartment(pullParser.getAttributeValue(0));
								pullParser.next();
							}else if ("expertIn".equals(pullParser.getName())) {
								res.setExpertIn(pullParser.getAttributeValue(0));
								pullParser.next();
							}else if ("doctorId".equals(pullParser.getName())) {
								res.setDoctorId(pullParser.getAttributeValue(0));
								pullParser.next();
							}
							break;
						case XmlPullParser.END_TAG:
							if ("patient".equals(pullParser.getName())) {
								// Each patient element adds one Device to deviceInfos when it
								// closes; the list is not passed on.
								deviceInfos.add(info);
							}
							break;
						}
						event = pullParser.next();
					}
					// On SUCCESS only the doctor fields parsed into res are copied into a Doctor,
					// which is passed as the "doctor" extra.
					if (HttpResponseCode.SUCCESS.equals(res.getCode())) {
						Doctor doctor = new Doctor();
						doctor.setDoctorId(res.getDoctorId());
						doctor.setName(res.getName());
						doctor.setTechnicalTitle(res.getTechnicalTitle());
						doctor.setHospital(res.getHospital());
						doctor.setDepartment(res.getDepartment());
						doctor.setExpertIn(res.getExpertIn());
						Intent intent = new Intent(ActDepartment.this,
								ActDoctorIndex.class);
						intent.putExtra("doctor", doctor);
						startActivity(intent);
						finish();
					} else if (HttpResponseCode.NOT_REVIEW.equals(res.getCode())) {
						Intent intent = new Intent(ActDepartment.this,
								ActUnReview.class);
						startActivity(intent);
						finish();
					} else {
						// Any other code shows the desc the server returned as a toast.
						makeText(res.getDesc());
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure is only logged, and the user sees no message.
					LogUtil.loge(getClass(), "xml解析异常");
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 opens ActInfoManage with flag set to true. Position 1 opens ActSetting with
		// an empty Doctor and waits for a result under request code 10000, handled in
		// onActivityResult.
		if (position == 0) {
			Intent intent = new Intent(ActDepartment.this,
					ActInfoManage.class);
			intent.putExtra("flag", true);
			startActivity(intent);
		} else if (position == 1) {
			Intent intent = new Intent(ActDepartment.this,
					ActSetting.class);
			intent.putExtra("doctor", new Doctor());
			startActivityForResult(intent, 10000);
		}
		// The menu closes after any tap, including positions that start nothing.
		mSlidingMenu.showContent();
	}

	@Override
	public void onBackPressed() {
		// In mode "1" a back press first opens the menu. While the menu is showing, a second press
		// within two seconds finishes the activity. Outside mode "1" back just finishes.
		if ("1".equals(this.getIntent().getStringExtra("type"))) {
			if (mSlidingMenu.isMenuShowing()) {
				if (flag) {
					finish();
				} else {
					makeText("再按一次退出程序");
					flag = true;
					// Posts the reset to run 2000 ms later; a press before then sees flag true and
					// finishes.
					handler.postDelayed(thread, 2000);
				}
			} else {
				mSlidingMenu.showMenu();
			}
		} else {
			finish();
		}
	}
}
