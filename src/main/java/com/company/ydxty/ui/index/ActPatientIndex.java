/*
 * Shows the patient home screen: a sliding left menu, a bottom tab bar and a pull-to-refresh list
 * holding the newest stored message of each type for the current device. Data moves in a chain:
 * getBloodLog asks for the last 30 days of readings, HttpTask parses the XML reply and replaces
 * the stored KPI rows, then calls getAutoMessage, whose task stores new messages, saves the
 * request's end time for that patient and refills the list adapter. A RESULT_OK from binding or
 * changing a device, or from an update, runs login, which reloads the device rows from the server,
 * rereads the current device and starts the chain again. The device field, read from the local
 * database, is shared by all three tasks, and a version-check service is bound on each resume and
 * unbound on pause or destroy.
 */
package com.company.ydxty.ui.index;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.company.ydxty.AsyncReqTask;
import com.company.ydxty.R;
import com.company.ydxty.db.DeviceManager;
import com.company.ydxty.db.KPIManager;
import com.company.ydxty.db.MsgManager;
import com.company.ydxty.enums.RequestCode;
import com.company.ydxty.http.HttpResponseCode;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;
import com.company.ydxty.http.domain.GetAutoMessageListReq;
import com.company.ydxty.http.domain.GetBloodReq;
import com.company.ydxty.model.Device;
import com.company.ydxty.model.KPI;
import com.company.ydxty.model.Message;
import com.company.ydxty.slidingmenu.BaseSlidingFragmentActivity;
import com.company.ydxty.slidingmenu.SlidingMenu;
import com.company.ydxty.ui.adapter.AdptIndex;
import com.company.ydxty.ui.article.ActArticleIndex;
import com.company.ydxty.ui.bind.ActBindDevice;
import com.company.ydxty.ui.bind.ActBindDoctorIndex;
import com.company.ydxty.ui.buy.ActBuyPaper;
import com.company.ydxty.ui.buy.ActOrderList;
import com.company.ydxty.ui.card.ActPatientCard;
import com.company.ydxty.ui.login.ActLogin;
import com.company.ydxty.ui.patient.ActDeviceChange;
import com.company.ydxty.ui.patient.ActDoctor;
import com.company.ydxty.ui.patient.ActHelpDocument;
import com.company.ydxty.ui.patient.ActHotline;
import com.company.ydxty.ui.patient.ActMessage;
import com.company.ydxty.ui.patient.ActSetting;
import com.company.ydxty.ui.patient.ActUserCenter;
import com.company.ydxty.ui.patient.ActVIP;
import com.company.ydxty.ui.widget.BottomTabHostBar;
import com.company.ydxty.ui.widget.RefreshListView;
import com.company.ydxty.util.DateUtil;
import com.company.ydxty.util.LogUtil;
import com.company.ydxty.util.PreferenceUtils;
import com.company.ydxty.version.VersionService;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Serves as the click listener for both the refresh list and the menu list, so onItemClick tells
 * the two apart by the type of the clicked item.
 */
public class ActPatientIndex extends BaseSlidingFragmentActivity implements
		AdapterView.OnItemClickListener, BottomTabHostBar.OnTabChangeListener,
		RefreshListView.OnRefreshListener {

	private SlidingMenu mSlidingMenu;
	private AdptIndex adapter;
	/**
	 * Current device row, loaded in onCreate and reloaded after login; it is null when no stored
	 * row has isCurrentDevice=1, and then the blood request goes without a meter id and
	 * getAutoMessage sends nothing.
	 */
	private Device device;
	private RefreshListView refreshListView = null;

	/**
	 * Built at the end of onCreate, which runs before onResume, so the bindService call in
	 * onResume always has an intent.
	 */
	private Intent serviceIntent = null;

	private VersionService versionService = null;

	/**
	 * When the service connects it is handed this activity so it can call back into it, and the
	 * version check is started at most once per activity instance.
	 */
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			versionService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			versionService = ((VersionService.VersionBinder) service)
					.getService();
			versionService.setActivity(ActPatientIndex.this);
			// onResume binds again after every pause, so without the isShowed guard the version
			// check would run again on each return to this screen.
			if (versionService != null && !isShowed) {
				isShowed = true;
				versionService.getVersion();
			}
		}
	};

	/**
	 * Starts false, is set true on the first connection and is never reset.
	 */
	private boolean isShowed;

	@Override
	public void doClickLeftBtn(View view) {
		mSlidingMenu.showMenu();
	}

	@Override
	public void doClickRightBtn(View view) {

	}

	/**
	 * True only while a bind from onResume is outstanding, so onPause and onDestroy unbind at most
	 * once per bind.
	 */
	private boolean isBind;

	@Override
	public void onResume() {
		super.onResume();
		isBind = true;
		// Bound on every resume and paired with the unbind in onPause, so the service connection
		// only lives while the screen is in the foreground.
		bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
		LogUtil.logd(getClass(), "绑定了服务");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After a normal onPause the flag is already false, so destroy skips a second unbind.
		if (isBind) {
			isBind = false;
			unbindService(connection);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isBind) {
			isBind = false;
			unbindService(connection);
		}
	}

	@Override
	public void onBackPressed() {
		LogUtil.logd(getClass(), "mSlidingMenu.isMenuShowing() = "
				+ mSlidingMenu.isMenuShowing());
		// With the menu closed, back opens it; with the menu open, the first press shows a hint
		// and sets flag, and a second press within 2000 ms finishes. For example, presses at 0 s
		// and 1.5 s close the screen, while a second press at 3 s only shows the hint again,
		// because the posted runnable has already reset flag at 2 s.
		if (mSlidingMenu.isMenuShowing()) {
			if (flag) {
				finish();
			} else {
				makeText("再按一次退出程序");
				flag = true;
				// The Thread is only used as a Runnable here: postDelayed runs its run method on
				// the handler's thread after 2000 ms, and no new thread is started.
				handler.postDelayed(thread, 2000);
			}
		} else {
			mSlidingMenu.showMenu();
		}
	}
	/**
	 * True during the 2000 ms window after the first back press with the menu open.
	 */
	boolean flag = false;
	private Handler handler = new Handler() {
    };
    private Thread thread = new Thread(){
    	@Override
    	public void run() {
    		// It is posted only right after flag was set true, so this toggle returns it to false.
    		flag = !flag;
    	}
    };

	/**
	 * Asks for readings from 30 days before now up to now, both formatted by
	 * DateUtil.formatDateTime; it is called from onCreate, from pull-to-refresh and after a
	 * successful login.
	 */
	public void getBloodLog() {
		GetBloodReq req = new GetBloodReq();
		// The meter id is taken from the device's patient id; with no current device it is left
		// unset.
		if (device != null)
			req.setMeterId(device.getPatientId());
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		// Calendar.add rolls across month ends, so March 10 minus 30 days gives February 8 in a
		// non-leap year.
		calendar.add(Calendar.DATE, -30);
		Date d = calendar.getTime();

		req.setBeginDate(DateUtil.formatDateTime(d));
		req.setEndDate(DateUtil.formatDateTime(date));
		HttpTask task = new HttpTask();
		task.execute(req);
	}

	/**
	 * 获取消息
	 */
	public void getAutoMessage() {
		// 下面获取自动消息
		if (device != null) {
			// The end time uses this pattern, and the same string is later stored as the next
			// begin time, so both ends of the window share one format.
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date bd = new Date();

			GetAutoMessageListReq req = new GetAutoMessageListReq();
			req.setPatientId(device.getPatientId());
			// The preference key is the patient id itself, so each patient keeps its own last end
			// time.
			String begin = PreferenceUtils.getPrefString(this,
					device.getPatientId(), "");
			String end = format.format(bd);
			// The end time is saved as the next call's begin time once the answer is "0000", so each
			// call asks for the messages pushed since the last call that got them. On the first
			// call for a patient no time is stored, so the begin date is sent as an empty string.
			req.setBeginDate(begin);
			req.setEndDate(end);
			GetAutoMessageTask task = new GetAutoMessageTask();
			task.execute(req);
		}
	}

	@Override
	public void onTabChange(int tabIndex) {
		// Index 0 starts nothing here; tabs 1, 2 and 3 each open their own screen on top of this
		// one.
		if (tabIndex == 1) {
			// 医生
			startActivity(new Intent(this, ActDoctor.class));
		} else if (tabIndex == 2) {
			// VIP
			startActivity(new Intent(this, ActVIP.class));
		} else if (tabIndex == 3) {
			// 文章
			startActivity(new Intent(this, ActArticleIndex.class));
		}
	}

	@Override
	public void onRefresh() {
		// Refresh reruns the whole chain; the message reload only follows when the blood log
		// answer is a success.
		getBloodLog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10000 is the request code used when starting ActSetting from menu position 5; a
		// RESULT_OK from it opens the login screen and closes this one.
		if (resultCode == RESULT_OK && requestCode == 10000) {
			startActivity(new Intent(this, ActLogin.class));
			finish();
		}
		// Binding a device, changing the device and an update result each reload the device rows
		// through login, which then reloads readings and messages.
		if (resultCode == RESULT_OK
				&& requestCode == RequestCode.requestbinddevice.getCode()) {
			login();
		}
		if (resultCode == RESULT_OK
				&& requestCode == RequestCode.requestchangedevice.getCode()) {
			login();
		}
		if (resultCode == RESULT_OK
				&& requestCode == RequestCode.requestupdate.getCode()) {
			login();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The behind view holds the menu list that onCreate later finds by R.id.menu_listview.
		super.setBehindContentView(R.layout.main_left_layout);
		super.setContentView(R.layout.act_patient_index);
		super.setLeftButtonImage(R.drawable.zk_nav_menu_selector);

		device = getDevice();
		// The title takes the form mobile(relationship), and it is left unchanged when no current
		// device exists.
		if (device != null)
			super.setTopLabel(device.getPmobile() + "("
					+ device.getRelationShip() + ")");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mScreenWidth = dm.widthPixels;
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		// Menu sizes scale with screen width: a 1080 px wide screen gives a 27 px shadow and a 270
		// px behind offset.
		mSlidingMenu.setShadowWidth(mScreenWidth / 40);
		mSlidingMenu.setBehindOffset(mScreenWidth / 4);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow_left);
		mSlidingMenu.setFadeEnabled(true);
		mSlidingMenu.setBehindScrollScale(0.333f);

		BottomTabHostBar loBottomBar = (BottomTabHostBar) findViewById(R.id.loBottomBar);
		loBottomBar.setOnTabChangeListener(this);

		// The adapter receives the screen width along with the context.
		adapter = new AdptIndex(this, mScreenWidth);
		refreshListView = (RefreshListView) findViewById(R.id.pull_refresh_list);
		refreshListView.setAdapter(adapter);
		refreshListView.setOnItemClickListener(this);
		refreshListView.setOnRefreshListener(this);

		// The menu list shares this activity as click listener, so its rows reach the non-Message
		// branch of onItemClick.
		ListView listView = (ListView) findViewById(R.id.menu_listview);
		listView.setAdapter(new AdptPatientIndexMenu(this));
		listView.setOnItemClickListener(this);

		// The screen opens with the menu closed and the content shown.
		mSlidingMenu.showContent();

		serviceIntent = new Intent(this, VersionService.class);
		// First load on creation; later loads come from refresh or login.
		getBloodLog();
	}

	/**
	 * 获取当前用户设备
	 */
	public Device getDevice() {
		// Queries the device table for the row flagged current; the result is null when no such
		// row exists.
		StringBuffer buffer = new StringBuffer();
		buffer.append("select * from device where isCurrentDevice=1");
		Device device = DeviceManager.getInstance(getApplicationContext())
				.getDevice(buffer, null);
		return device;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object object = parent.getItemAtPosition(position);
		// Message items come from the refresh list; any other item is treated as a menu row picked
		// by position. Types other than "1" to "5" open nothing.
		if (object instanceof Message) {
			Message message = (Message) parent.getItemAtPosition(position);
			if ("1".equals(message.getMessageType())) {
				// 跳转到订单列表页面及购买界面
				startActivity(new Intent(this, ActOrderList.class));
				startActivity(new Intent(this, ActBuyPaper.class));

			} else if ("2".equals(message.getMessageType())) {
				// 消息列表
				startActivity(new Intent(this, ActMessage.class).putExtra(
						"type", message.getMessageType()));
			} else if ("3".equals(message.getMessageType())) {
				// 消息列表
				startActivity(new Intent(this, ActMessage.class).putExtra(
						"type", message.getMessageType()));
			} else if ("4".equals(message.getMessageType())) {
				// 患者卡片
				startActivity(new Intent(this, ActPatientCard.class).putExtra(
						"device", device));
			} else if ("5".equals(message.getMessageType())) {
				// 服务热线
				startActivity(new Intent(this, ActHotline.class));
			}
		} else {
			// Positions 0 to 5 stand for the menu rows in order, so these indexes must follow the
			// row order of the menu adapter.
			if (position == 0) {
				// 绑定新设备
				startActivityForResult(new Intent(this, ActBindDevice.class),
						RequestCode.requestbinddevice.getCode());
			} else if (position == 1) {
				// 绑定新医生
				startActivity(new Intent(this, ActBindDoctorIndex.class));
			} else if (position == 2) {
				// 帮助文档
				startActivity(new Intent(this, ActHelpDocument.class));
			} else if (position == 3) {
				// 更改设备
				startActivityForResult(new Intent(this, ActDeviceChange.class),
						RequestCode.requestchangedevice.getCode());
			} else if (position == 4) {
				// 个人中心
				startActivity(new Intent(this, ActUserCenter.class));
			} else if (position == 5) {
				// 设置
				startActivityForResult(new Intent(this, ActSetting.class),
						10000);
			}
			// Any menu choice closes the menu and shows the content again.
			mSlidingMenu.showContent();
		}
	}

	/**
	 * doRequest fetches the blood log through ContentProvider, and handleResponse turns the XML
	 * reply into KPI rows and starts the message load.
	 */
	class HttpTask extends AsyncReqTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected BaseRes doRequest(BaseReq request) {
			return ContentProvider.getInstance(getApplicationContext())
					.getBloodLog((GetBloodReq) request);
		}

		@Override
		protected void handleResponse(BaseRes response) {
			// Called before any branch, so the refresh indicator stops on failures as well as on
			// success.
			refreshListView.onRefreshComplete();
			// The three network failure codes share one toast and the system error gets another;
			// any other code is treated as an XML body to parse.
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
					String xml = response.getXml();
					InputStream is = new ByteArrayInputStream(xml.getBytes());
					List<KPI> datas = new ArrayList<KPI>();
					KPI data = null;

					XmlPullParser pullParser = Xml.newPullParser();
					pullParser.setInput(is, "UTF-8");
					int eventType = pullParser.getEventType();

					// Each log start tag begins a new KPI, child tags fill it from their first
					// attribute, and the log end tag appends it. For example, code x followed by a
					// log holding patient p and time t yields response code x and one KPI for p
					// with date, time and segment taken from t.
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
						case XmlPullParser.START_TAG:
							if ("log".equals(pullParser.getName())) {
								data = new KPI();
							} else if ("code".equals(pullParser.getName())) {
								// A code or desc tag only sets the response status while no log
								// has been opened yet, so tags inside log entries never overwrite
								// it.
								if (data == null) {
									response.setCode(pullParser
											.getAttributeValue(0));
								}
								// This extra next() consumes the event after the tag, and the
								// loop's own next() then moves on once more.
								pullParser.next();
							} else if ("desc".equals(pullParser.getName())) {
								if (data == null) {
									response.setDesc(pullParser
											.getAttributeValue(0));
								}
								pullParser.next();
							} else if ("patient".equals(pullParser.getName())) {
								data.setPatient(pullParser.getAttributeValue(0));
								pullParser.next();
							} else if ("dataIndex".equals(pullParser.getName())) {
								data.setDataIndex(pullParser
										.getAttributeValue(0));
								pullParser.next();
							} else if ("time".equals(pullParser.getName())) {
								String time = pullParser.getAttributeValue(0);
								data.setDate(DateUtil.getDate(time));
								data.setTime(DateUtil.getTime(time));
								// One time string is split by DateUtil into date, time of day and
								// segment.
								data.setSegment(DateUtil.getSegment(time));
								pullParser.next();
							}
							break;
						case XmlPullParser.END_TAG:
							if ("log".equals(pullParser.getName())) {
								datas.add(data);
							}
							break;
						}
						eventType = pullParser.next();
					}
					// On success the stored KPIs are deleted and replaced by the parsed list
					// before messages are fetched; on any other code the description is shown and
					// no message request is sent.
					if (HttpResponseCode.SUCCESS.equals(response.getCode())) {
						// 插入血糖，删除以前血糖
						LogUtil.logd(getClass(), "插入kpi");
						KPIManager.getInstance(getApplicationContext())
								.deleteKPIs();
						KPIManager.getInstance(getApplicationContext())
								.addKPIs(datas);

						// 下面获取自动消息
						getAutoMessage();

					} else {
						makeText(response.getDesc());
					}
				} catch (Exception e) {
					// A parse error is only logged, so the stored readings and the list keep their
					// old contents.
					LogUtil.loge(getClass(), "xml解析异常");
				}
			}
		}

	}

	public void login() {
		BaseReq baseReq = new BaseReq();
		LoginTask loginTask = new LoginTask();
		loginTask.execute(baseReq);
	}

	/**
	 * Keeps the request so handleResponse can read the patient id and end date that were actually
	 * sent.
	 */
	class GetAutoMessageTask extends AsyncReqTask {
		private GetAutoMessageListReq req;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected BaseRes doRequest(BaseReq request) {
			req = (GetAutoMessageListReq) request;
			return ContentProvider.getInstance(getApplicationContext())
					.getAutoMessageList(request);
		}

		@Override
		protected void handleResponse(BaseRes response) {
			// The blood-log answer has already ended the pull-to-refresh, so this call does nothing
			// then.
			refreshListView.onRefreshComplete();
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
					String xml = response.getXml();
					InputStream is = new ByteArrayInputStream(xml.getBytes());
					List<Message> messages = new ArrayList<Message>();
					Message message = null;

					XmlPullParser pullParser = Xml.newPullParser();
					pullParser.setInput(is, "UTF-8");
					int eventType = pullParser.getEventType();

					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
						case XmlPullParser.START_TAG:
							// Every parsed message is stamped with the current device's patient
							// id, which the per-type queries below filter on.
							if ("message".equals(pullParser.getName())) {
								message = new Message();
								message.setPatientId(device.getPatientId());
							} else if ("code".equals(pullParser.getName())) {
								if (message == null) {
									response.setCode(pullParser
											.getAttributeValue(0));
								}
								pullParser.next();
							} else if ("desc".equals(pullParser.getName())) {
								if (message == null) {
									response.setDesc(pullParser
											.getAttributeValue(0));
								}
								pullParser.next();
							} else if ("id".equals(pullParser.getName())) {
								message.setId(pullParser.getAttributeValue(0));
								pullParser.next();
							} else if ("messageContent".equals(pullParser
									.getName())) {
								message.setMessageContent(pullParser
										.getAttributeValue(0));
								pullParser.next();
							} else if ("pushTime".equals(pullParser.getName())) {
								message.setPushTime(pullParser
										.getAttributeValue(0));
								pullParser.next();
							} else if ("messageType".equals(pullParser
									.getName())) {
								message.setMessageType(pullParser
										.getAttributeValue(0));
								pullParser.next();
							}
							break;
						case XmlPullParser.END_TAG:
							if ("message".equals(pullParser.getName())) {
								messages.add(message);
							}
							break;
						}
						eventType = pullParser.next();
					}
					if (HttpResponseCode.SUCCESS.equals(response.getCode())) {
						// 获取消息
						MsgManager.getInstance(getApplicationContext())
								.addMsgs(messages);
						// Uses the request's own patient id and end date, not the current device,
						// so the saved time matches the window that was just fetched.
						PreferenceUtils.setPrefString(ActPatientIndex.this,
								req.getPatientId(), req.getEndDate());
						// The same query is run for each type 1 to 5, each taking the newest
						// stored message by pushTime for the current patient; a type with no
						// stored message returns null and is left out.
						Message message1 = MsgManager
								.getInstance(getApplicationContext())
								.getMsg(
										"select * from msg where messageType = 1 and patientId=? order by pushTime desc limit 1",
										new String[] { device.getPatientId() });
						Message message2 = MsgManager
								.getInstance(getApplicationContext())
								.getMsg(
										"select * from msg where messageType = 2 and patientId=? order by pushTime desc limit 1",
										new String[] { device.getPatientId() });
						Message message3 = MsgManager
								.getInstance(getApplicationContext())
								.getMsg(
										"select * from msg where messageType = 3 and patientId=? order by pushTime desc limit 1",
										new String[] { device.getPatientId() });
						Message message4 = MsgManager
								.getInstance(getApplicationContext())
								.getMsg(
										"select * from msg where messageType = 4 and patientId=? order by pushTime desc limit 1",
										new String[] { device.getPatientId() });
						Message message5 = MsgManager
								.getInstance(getApplicationContext())
								.getMsg(
										"select * from msg where messageType = 5 and patientId=? order by pushTime desc limit 1",
										new String[] { device.getPatientId() });
						// addMsgs has emptied messages, so the adapter gets the latest stored
						// message of each type 1–5, the ones just received included, once each.
						if (message1 != null)
							messages.add(message1);
						if (message2 != null)
							messages.add(message2);
						if (message3 != null)
							messages.add(message3);
						if (message4 != null)
							messages.add(message4);
						if (message5 != null)
							messages.add(message5);

						// A blank Message goes first, so if only types 2 and 4 have messages the
						// list becomes blank, type 2, type 4.
						messages.add(0, new Message());

						// The adapter's old rows are cleared first, so the list is replaced, not
						// extended.
						adapter.clear();
						adapter.addList(messages);
						adapter.notifyDataSetChanged();
					} else {
						makeText(response.getDesc());
					}
				} catch (Exception e) {
					LogUtil.loge(getClass(), "xml解析异常");
				}
			}
		}

	}

	/**
	 * Sends a bare BaseReq; ContentProvider.login supplies what the server needs, and the reply
	 * lists the account's patients as devices.
	 */
	private class LoginTask extends AsyncReqTask {

		@Override
		protected BaseRes doRequest(BaseReq request) {
			return ContentProvider.getInstance(getApplicationContext()).login(
					request);
		}

		@Override
		protected void handleResponse(BaseRes response) {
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
					String xml = response.getXml();
					InputStream is = new ByteArrayInputStream(xml.getBytes());
					XmlPullParser pullParser = Xml.newPullParser();
					pullParser.setInput(is, "UTF-8");
					int eventType = pullParser.getEventType();
					// This local variable hides the device field, which is why the field is
					// reached through ActPatientIndex.this below.
					Device device = null;
					List<Device> datas = new ArrayList<Device>();
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
						case XmlPullParser.START_TAG:
							if ("patient".equals(pullParser.getName())) {
								device = new Device();
							} else if ("code".equals(pullParser.getName())) {
								// Unlike the other parsers, code and desc are set wherever they
								// appear, so the last such tag in the reply wins.
								response.setCode(pullParser.getAttributeValue(0));
								pullParser.next();
							} else if ("desc".equals(pullParser.getName())) {
								response.setDesc(pullParser
										.getAttributeValue(0));
								pullParser.next();
							} else if ("patientId".equals(pullParser.getName())) {
								device.setPatientId(pullParser
										.getAttributeValue(0));
								pullParser.next();
							} else if ("patientType".equals(pullParser.getName())) {
								device.setPatientType(pullParser
										.getAttributeValue(0));
								pullParser.next();
							} else if ("relationShip".equals(pullParser.getName())) {
								device.setRelationShip(pullParser
										.getAttributeValue(0));
								pullParser.next();
							} else if ("isPrimary".equals(pullParser.getName())) {
								// Each flag is true only when the attribute is exactly "1"; any
								// other value gives false.
								device.setPrimary("1".equals(pullParser
										.getAttributeValue(0)));
								pullParser.next();
							} else if ("isReceiveMessage".equals(pullParser
									.getName())) {
								device.setReceiveMessage("1".equals(pullParser
										.getAttributeValue(0)));
								pullParser.next();
							} else if ("isCurrentDevice".equals(pullParser
									.getName())) {
								device.setCurrentDevice("1".equals(pullParser
										.getAttributeValue(0)));
								pullParser.next();
							} else if ("pmobile".equals(pullParser.getName())) {
								device.setPmobile(pullParser.getAttributeValue(0));
								pullParser.next();
							} else if ("sn".equals(pullParser.getName())) {
								device.setSn(pullParser.getAttributeValue(0));
								pullParser.next();
							} else if ("deviceMobile".equals(pullParser.getName())) {
								device.setDeviceMobile(pullParser
										.getAttributeValue(0));
								pullParser.next();
							} else if ("leftPage".equals(pullParser.getName())) {
								device.setLeftPage(pullParser
										.getAttributeValue(0));
								pullParser.next();
							}
							break;
						case XmlPullParser.END_TAG:
							if ("patient".equals(pullParser.getName())) {
								datas.add(device);
							}
							break;
						}
						eventType = pullParser.next();
					}
					if (HttpResponseCode.SUCCESS.equals(response.getCode())) {

						// Stored devices are only replaced when the reply lists at least one
						// patient; an empty success keeps the old rows.
						if (!datas.isEmpty()) {
							DeviceManager
									.getInstance(getApplicationContext())
									.deleteDevices();
							DeviceManager.getInstance(getApplicationContext())
									.addDevices(datas);
						}

						// The current device is reread from the database, so it becomes whichever
						// stored row has isCurrentDevice=1, and the title and the blood-log chain
						// then follow it.
						ActPatientIndex.this.device = getDevice();
						if (ActPatientIndex.this.device != null) {
							ActPatientIndex.this.setTopLabel(ActPatientIndex.this.device.getPmobile()
									+ "(" + ActPatientIndex.this.device.getRelationShip() + ")");
						}
						getBloodLog();

					}
				} catch (Exception e) {
					// Errors are only printed and logged; the screen keeps its current device,
					// title and list.
					e.printStackTrace();
					LogUtil.loge(getClass(), "异常:" + e.getMessage());
				}
			}
		}
	}
}
