/*
 * Patient entry screen with a two-image banner pager and dot indicators, buttons for product
 * introduction, VIP, doctor binding and device binding, and a left sliding menu. When device
 * binding returns RESULT_OK, login sends a request through LoginTask. LoginTask parses the XML
 * reply into Device objects, stores them through DeviceManager and opens the patient home screen.
 * The menu's settings entry returns under request code 10002 and leads to the login screen. With
 * the menu open, two back presses within two seconds close the activity.
 */
package com.company.ydxty.ui.index;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.company.ydxty.AsyncReqTask;
import com.company.ydxty.R;
import com.company.ydxty.db.DeviceManager;
import com.company.ydxty.http.HttpResponseCode;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;
import com.company.ydxty.model.Device;
import com.company.ydxty.slidingmenu.BaseSlidingFragmentActivity;
import com.company.ydxty.slidingmenu.SlidingMenu;
import com.company.ydxty.ui.adapter.AdptPagerView;
import com.company.ydxty.ui.bind.ActBindDevice;
import com.company.ydxty.ui.bind.ActBindDoctorIndex;
import com.company.ydxty.ui.login.ActLogin;
import com.company.ydxty.ui.patient.ActSetting;
import com.company.ydxty.ui.patient.ActUserCenter;
import com.company.ydxty.ui.patient.ActVIP;
import com.company.ydxty.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ActUnboundDevice extends BaseSlidingFragmentActivity implements OnItemClickListener, OnPageChangeListener {
	private ViewPager viewPager;
	private SlidingMenu mSlidingMenu;

	@Override
	public void doClickLeftBtn(View v) {
		mSlidingMenu.showMenu();
	}

	@Override
	public void doClickRightBtn(View v) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setBehindContentView(R.layout.main_left_layout);
		super.setContentView(R.layout.act_unbound_device);

		super.setLeftButtonImage(R.drawable.zk_nav_menu_selector);
		super.setTopLabel("首页");
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mScreenWidth = dm.widthPixels;

		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setShadowWidth(mScreenWidth / 40);
		// Menu sizes follow screen width with integer division; at 1080 pixels the shadow is 27
		// pixels and the behind offset is 270.
		mSlidingMenu.setBehindOffset(mScreenWidth / 4);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow_left);
		mSlidingMenu.setSecondaryShadowDrawable(R.drawable.shadow_right);
		mSlidingMenu.setFadeEnabled(true);
		mSlidingMenu.setBehindScrollScale(0.333f);
		
		// Each drawable is inflated into its own common_imageview page, giving one pager page per
		// entry; here that is two pages, matching the two indicator dots.
		int[] imageResId = new int[] { R.drawable.banner, R.drawable.zk_banner_home };
		List<View> views = new ArrayList<View>();
		
		for (int i = 0; i < imageResId.length; i++) {
			View view = getLayoutInflater().inflate(R.layout.common_imageview, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
			imageView.setBackgroundResource(imageResId[i]);
			views.add(view);
		}
		
		AdptPagerView pagerViewAdapter = new AdptPagerView(views);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(pagerViewAdapter);
		
		ListView menuListView = (ListView) findViewById(R.id.menu_listview);
		menuListView.setAdapter(new AdptUnboundDeviceMenu(this));
		menuListView.setOnItemClickListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// There is one dot per banner page. The selected page's dot gets the focused image and the
		// other dot the plain one.
		ImageView iv_point1 = (ImageView) findViewById(R.id.iv_point1);
		ImageView iv_point2 = (ImageView) findViewById(R.id.iv_point2);
		if (position == 0) {
			iv_point1.setImageResource(R.drawable.page_indicator_focused);
			iv_point2.setImageResource(R.drawable.page_indicator);
		} else if (position == 1) {
			iv_point1.setImageResource(R.drawable.page_indicator);
			iv_point2.setImageResource(R.drawable.page_indicator_focused);
		} else if (position == 2) {
			iv_point1.setImageResource(R.drawable.page_indicator);
			iv_point2.setImageResource(R.drawable.page_indicator);
		}
	}

	public void doProductIntroduce(View v) {
		startActivity(new Intent(this, ActProductIntroduce.class));
	}

	public void doVIP(View v) {
		startActivity(new Intent(this, ActVIP.class));
	}

	public void doBoundDoctor(View v) {
		startActivity(new Intent(this, ActBindDoctorIndex.class));
	}

	/**
	 * Request code 10001 is matched in onActivityResult, where a successful bind triggers login to
	 * fetch the device list.
	 */
	public void doBoundDevice(View v) {
		startActivityForResult(new Intent(this, ActBindDevice.class), 10001);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 10001) {
			login();
		}
		if (resultCode == RESULT_OK && requestCode == 10002) {
			startActivity(new Intent(this, ActLogin.class));
			finish();
		}
	}

	/**
	 * Sends a BaseReq with no fields set here through ContentProvider.login. LoginTask shows a
	 * loading dialog and then parses the reply.
	 */
	public void login() {
		BaseReq req = new BaseReq();
		LoginTask task = new LoginTask();
		task.execute(req);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 opens the user center and row 1 opens settings under request code 10002. The menu
		// slides shut after any tap.
		if (position == 0) {
			Intent intent = new Intent(this, ActUserCenter.class);
			startActivity(intent);
		} else if (position == 1) {
			Intent intent = new Intent(this, ActSetting.class);
			startActivityForResult(intent, 10002);
		}
		mSlidingMenu.showContent();
	}
	
	/**
	 * Exit state for onBackPressed. The first back press with the menu open sets it and posts the
	 * Runnable below, which flips it back to false after 2000 ms, so only a second press inside
	 * that window finishes the activity.
	 */
	boolean flag = false;
	private Handler handler = new Handler() {};
	/**
	 * Posted to the Handler as a Runnable, so run executes on the main thread; the Thread itself
	 * is never started.
	 */
	private Thread thread = new Thread() {
		public void run() {
			flag = !flag;
		};
	};
	
	@Override
	public void onBackPressed() {
		if (mSlidingMenu.isMenuShowing()) {
			if (flag) {
				finish();
			} else {
				makeText("再按一次退出程序");
				flag = true;
				handler.postDelayed(thread, 2000);
			}
		} else {
			mSlidingMenu.showMenu();
		}
	}
	
	/**
	 * 异步任务
	 */
	private class LoginTask extends AsyncReqTask {
		@Override
		protected void onPreExecute() {
			showLoadingDialog("正在加载...");
		}

		@Override
		protected BaseRes doRequest(BaseReq req) {
			return ContentProvider.getInstance(getApplicationContext()).login(req);
		}

		@Override
		protected void handleResponse(BaseRes response) {
			dismissLoadingDialog();
			// The three network codes share one toast and a system exception gets another; only
			// other codes reach the parser. The loading dialog is dismissed first in every case.
			if (HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(response.getCode())) {
				makeText("网络不给力");
			} else if (HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(response.getCode())) {
				makeText("网络不给力");
			} else if (HttpResponseCode.HTTP_EXCEPTION.equals(response.getCode())) {
				makeText("网络不给力");
			} else if (HttpResponseCode.SYSTEM_EXCEPTION.equals(response.getCode())) {
				makeText("系统异常");
			} else {
				try {
					// 判断返回状态
					String xmlResponse = response.getXml();
					InputStream inputStream = new ByteArrayInputStream(xmlResponse.getBytes());
					XmlPullParser pullParser = Xml.newPullParser();
					pullParser.setInput(inputStream, "UTF-8");
					int eventType = pullParser.getEventType();

					// device stays null until a patient start tag is read, so field tags outside a
					// patient element throw and fall into the catch below. Each patient end tag
					// appends the current Device to the list.
					List<Device> devices = new ArrayList<Device>();
					Device device = null;
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
						case XmlPullParser.START_TAG:
							if ("patient".equals(pullParser.getName())) {
								device = new Device();
							} else if ("code".equals(pullParser.getName())) {
								response.setCode(pullParser.getAttributeValue(0));
								eventType = pullParser.next();
							} else if ("desc".equals(pullParser.getName())) {
								response.setDesc(pullParser.getAttributeValue(0));
								eventType = pullParser.next();
							} else if ("patientId".equals(pullParser.getName())) {
								device.setPatientId(pullParser.getAttributeValue(0));
								eventType = pullParser.next();
							} else if ("patientType".equals(pullParser.getName())) {
								device.setPatientType(pullParser.getAttributeValue(0));
								eventType = pullParser.next();
							} else if ("relationShip".equals(pullParser.getName())) {
								device.setRelationShip(pullParser.getAttributeValue(0));
								eventType = pullParser.next();
							} else if ("isPrimary".equals(pullParser.getName())) {
								device.setPrimary("1".equals(pullParser.getAttributeValue(0)));
								eventType = pullParser.next();
							} else if ("isReceiveMessage".equals(pullParser.getName())) {
								device.setReceiveMessage("1".equals(pullParser.getAttributeValue(0)));
								eventType = pullParser.next();
							} else if ("isCurrentDevice".equals(pullParser.getName())) {
								device.setCurrentDevice("1".equals(pullParser.getAttributeValue(0)));
								eventType = pullParser.next();
							} else if ("pmobile".equals(pullParser.getName())) {
								device.setPmobile(pullParser.getAttributeValue(0));
								eventType = pullParser.next();
							} else if ("sn".equals(pullParser.getName())) {
								device.setSn(pullParser.getAttributeValue(0));
								eventType = pullParser.next();
							} else if ("deviceMobile".equals(pullParser.getName())) {
								device.setDeviceMobile(pullParser.getAttributeValue(0));
								eventType = pullParser.next();
							} else if ("leftPage".equals(pullParser.getName())) {
								device.setLeftPage(pullParser.getAttributeValue(0));
								eventType = pullParser.next();
							}
							break;
						case XmlPullParser.END_TAG:
							if ("patient".equals(pullParser.getName())) {
								devices.add(device);
							}
							break;
						}
						eventType = pullParser.next();
					}
					// Only a success code in the XML uses the device list. An empty list skips
					// both the marking and the database replacement, so stored devices stay as
					// they were.
					if (HttpResponseCode.SUCCESS.equals(response.getCode())) {
						// 设置默认设备标记
						if (!devices.isEmpty()) {
							// This local flag is separate from the activity's back-press flag. If
							// no device came back marked as current, the first one is marked, so a
							// non-empty list always stores at least one current device.
							boolean flag = false;
							for (Device d : devices) {
								if (d.isCurrentDevice()) {
									flag = true;
								}
							}
							if (!flag) {
								devices.get(0).setCurrentDevice(true);
							}
							// 删除数据库中旧的用户数据
							DeviceManager.getInstance(getApplicationContext()).deleteDevices();
							// 保存到数据库中
							DeviceManager.getInstance(getApplicationContext()).addDevices(devices);
						}
						// On "0000" the patient home opens even with no devices; any other code
						// shows its desc and leaves the user here.
						startActivity(new Intent(ActUnboundDevice.this, ActPatientIndex.class));
						// Finishing removes this screen from the back stack, so pressing back from
						// the patient home does not return here.
						finish();
					} else {
						makeText(response.getDesc());
					}
				} catch (Exception e) {
					// Parse or storage failures are only printed and logged; the user sees no
					// message and stays on this screen.
					e.printStackTrace();
					LogUtil.loge(getClass(), "异常:" + e.getMessage());
				}
			}
		}
	}
}
