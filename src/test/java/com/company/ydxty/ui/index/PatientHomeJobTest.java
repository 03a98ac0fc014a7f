/*
 * Exercises the patient home. It covers the 7-day chart of each meal segment, held in a ViewPager
 * row of the pull-to-refresh list, and the newest message of each of five types below it. It also
 * covers pull refresh with a failing and then a restored server address, and the menu, tabs and
 * back key. chart needs the screen laid out first, because the pager has no page views until it is
 * measured. Messages and readings are added on the test server between fetches.
 * HttpConstants.ADDRESS is a global, so it is pointed back at the server before the requests that
 * must succeed.
 */
package com.company.ydxty.ui.index;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.company.ydxty.JobTest;
import com.company.ydxty.R;
import com.company.ydxty.http.HttpConstants;
import com.company.ydxty.model.Device;
import com.company.ydxty.model.Message;
import com.company.ydxty.ui.article.ActArticleIndex;
import com.company.ydxty.ui.bind.ActBindDevice;
import com.company.ydxty.ui.bind.ActBindDoctorIndex;
import com.company.ydxty.ui.buy.ActBuyPaper;
import com.company.ydxty.ui.buy.ActOrderList;
import com.company.ydxty.ui.card.ActPatientCard;
import com.company.ydxty.ui.patient.ActBloodRecordPie;
import com.company.ydxty.ui.patient.ActDeviceChange;
import com.company.ydxty.ui.patient.ActDoctor;
import com.company.ydxty.ui.patient.ActHelpDocument;
import com.company.ydxty.ui.patient.ActHotline;
import com.company.ydxty.ui.patient.ActMessage;
import com.company.ydxty.ui.patient.ActSetting;
import com.company.ydxty.ui.patient.ActUserCenter;
import com.company.ydxty.ui.patient.ActVIP;
import com.company.ydxty.ui.widget.LineChart;
import com.company.ydxty.ui.widget.RefreshListView;
import com.company.ydxty.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** P1–P4, P13: the patient home with its chart, messages, menu and tabs. */
public class PatientHomeJobTest extends JobTest {

	/** Logs the seeded patient in and waits for the chart row and the messages. */
	public static ActPatientIndex home() {
		ActPatientIndex home = start(logIn(PATIENT, PASSWORD));
		// More than two entries means something beyond the header and chart rows, at least one
		// message, has arrived.
		waitFor(() -> rows(home).getAdapter().getCount() > 2);
		return home;
	}

	public static RefreshListView rows(ActPatientIndex home) {
		return (RefreshListView) home.findViewById(R.id.pull_refresh_list);
	}

	/** The shown chart page of a meal segment (0 早餐前 … 6 睡前). */
	public static LineChart chart(ActPatientIndex home, int segment) {
		// Layout runs before and after the switch: the first gives the pager its pages, the second
		// places them for the new position.
		layout(home);
		ViewPager pager = (ViewPager) rows(home).findViewById(R.id.viewPager);
		// No animation, so scrollX reaches the page at once.
		pager.setCurrentItem(segment, false);
		layout(home);
		// The pager keeps neighbouring pages as children too. So the shown page is the child whose
		// left edge equals the scroll offset, not child number segment.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return (LineChart) pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + segment);
	}

	/** Lays the screen out on a phone-sized window, so lists and pagers have their child views. */
	public static void layout(Activity screen) {
		View decor = screen.getWindow().getDecorView();
		// An exact 480x800 so that sizes do not depend on the test window.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
	}

	static String day(int daysAgo, String time) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -daysAgo);
		// day(1, "08:00:00") gives yesterday's date followed by 08:00:00; a null time gives the
		// date alone.
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + (time == null ? "" : " " + time);
	}

	/** Pulls the list down past its header and lets go, as a finger does. */
	static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Down at y 10, moved to y 700 and released there, 50 ms apart.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 700, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 700, 0));
	}

	@Test
	public void homeShowsChartAndNewestMessageOfEachTypeAndRefreshes() throws Exception {
		ActPatientIndex home = home();
		assertEquals("(本人)", ((TextView) home.findViewById(R.id.lm_textview)).getText().toString());
		// 早餐前 over the last 7 days, oldest first (seed: 6, 4, 3, 2 and 1 days ago).
		assertArrayEquals(new String[] { "6.0", null, "6.9", "3.2", "5.8", "6.5", null }, chart(home, 0).Data);
		// Data runs from 6 days ago to today: index 0 is 6 days ago, index 5 yesterday, index 6
		// today. 5 days ago and today have no reading, hence null.
		ListView list = rows(home);
		assertEquals("header, chart and one row per type", 7, list.getCount());
		for (int type = 1; type <= 5; type++) {
			// Message type n sits at position n+1, after the header at 0 and the chart at 1.
			assertEquals(String.valueOf(type), ((Message) list.getItemAtPosition(type + 1)).getMessageType());
		}
		assertEquals("早餐后血糖偏高，请注意控制饮食。", ((Message) list.getItemAtPosition(3)).getMessageContent());

		// A newer type-2 message and a reading arrive; pulling down shows them in place of the old ones.
		Thread.sleep(1100); // messages are fetched from the second after the last fetch
		server.addMessage("20140001", "2", "午餐后血糖正常。");
		// 08:00 yesterday is 早餐前, so 4.4 takes the place of 6.5 at index 5 of segment 0.
		server.addReading("20140001", "4.4", day(1, "08:00:00"));
		pull(list);
		waitFor(() -> "午餐后血糖正常。".equals(((Message) rows(home).getItemAtPosition(3)).getMessageContent()));
		// Still seven rows: the new type-2 message replaces the old one instead of being added.
		assertEquals(7, list.getCount());
		assertEquals("4.4", chart(home, 0).Data[5]);
		assertEquals("健康顾问将于本周电话回访，请保持电话畅通。", ((Message) list.getItemAtPosition(6)).getMessageContent());
	}

	@Test
	public void refreshReportsALostNetworkAndKeepsWhatIsShown() throws Exception {
		ActPatientIndex home = home();
		Thread.sleep(1100); // messages are fetched from the second after the last fetch
		server.addMessage("20140001", "2", "午餐后血糖正常。");
		// Port 1 on the loopback address refuses connections, so every request fails.
		HttpConstants.ADDRESS = "http://127.0.0.1:1/zhxty";
		ShadowToast.reset();
		pull(rows(home));
		assertEquals("网络不给力", toast());
		// The failed refresh leaves the rows and the chart as they were.
		assertEquals(7, rows(home).getCount());
		assertEquals("6.5", chart(home, 0).Data[5]);
		// The list is not left refreshing: it can be pulled again once the network is back.
		TextView header = (TextView) home.findViewById(R.id.refreshing_header_htv_title);
		assertEquals("下拉刷新", header.getText().toString());
		// A message fetch that fails is asked again from the same time once the network is back.
		ShadowToast.reset();
		// A direct message fetch reports the failure as well.
		home.getAutoMessage();
		assertEquals("网络不给力", toast());
		// With the address restored, the next pull fetches the type-2 message added before the
		// failure.
		HttpConstants.ADDRESS = server.url();
		pull(rows(home));
		waitFor(() -> "午餐后血糖正常。".equals(((Message) rows(home).getItemAtPosition(3)).getMessageContent()));
	}

	@Test
	public void chartPageOpensItsSegmentAndBedtimeTakesTheLastMinute() {
		// 23:59 still counts as 睡前, segment 6, so yesterday's bedtime value becomes 9.9.
		server.addReading("20140001", "9.9", day(1, "23:59:00"));
		ActPatientIndex home = home();
		LineChart bedtime = chart(home, 6);
		assertEquals("9.9", bedtime.Data[5]);
		assertEquals("8.9", chart(home, 1).Data[5]); // 早餐后 keeps its own reading

		// Tapping a chart page opens the blood record of that segment, passed as the string extra
		// segment.
		assertTrue(chart(home, 6).performClick());
		Intent next = nextStarted(home);
		assertEquals(ActBloodRecordPie.class.getName(), next.getComponent().getClassName());
		assertEquals("6", next.getStringExtra("segment"));
		ActBloodRecordPie pie = start(next);
		assertEquals("睡前血糖记录", ((TextView) pie.findViewById(R.id.lm_textview)).getText().toString());
		// 30 days of 睡前: 9.9 yesterday at 23:59 (≥8.8) and 7.8 seven days ago at 21:30 (7.2–8.8).
		String[] counts = new String[5];
		int[] ids = { R.id.count1, R.id.count2, R.id.count3, R.id.count4, R.id.count5 };
		for (int i = 0; i < 5; i++) {
			counts[i] = ((TextView) pie.findViewById(ids[i])).getText().toString();
		}
		assertArrayEquals(new String[] { "1次", "1次", "0次", "0次", "0次" }, counts);
	}

	@Test
	public void readingsFallIntoMealSegmentsByTimeOfDay() {
		String[][] cases = { { "00:00", "0" }, { "08:29", "0" }, { "08:30", "1" }, { "11:29", "1" }, { "11:30", "2" },
				{ "12:30", "3" }, { "14:30", "4" }, { "18:29", "4" }, { "18:30", "5" }, { "20:30", "6" },
				{ "23:58", "6" }, { "23:59", "6" } };
		for (String[] c : cases) {
			// :30 seconds are appended to each time. Segment 1 starts at 08:30, 2 at 11:30, 3 at
			// 12:30, 4 at 14:30, 5 at 18:30, and 6 runs from 20:30 through 23:59.
			assertEquals(c[0], c[1], DateUtil.getSegment("2014-05-06 " + c[0] + ":30"));
		}
	}

	@Test
	public void messageRowsOpenTheirScreens() {
		ActPatientIndex home = home();
		ListView list = rows(home);
		list.performItemClick(null, 1, 1); // the chart row has no type
		assertNull(shadowOf(home).getNextStartedActivity());

		list.performItemClick(null, 2, 2); // type 1: the order list with the paper form on top
		assertEquals(ActBuyPaper.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(ActOrderList.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		for (int type = 2; type <= 3; type++) {
			// Types 2 and 3 open the message list, with the type as a string extra.
			list.performItemClick(null, type + 1, type + 1);
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(ActMessage.class.getName(), next.getComponent().getClassName());
			assertEquals(String.valueOf(type), next.getStringExtra("type"));
		}
		// Type 4 opens the patient card of the bound meter.
		list.performItemClick(null, 5, 5);
		Intent card = shadowOf(home).getNextStartedActivity();
		assertEquals(ActPatientCard.class.getName(), card.getComponent().getClassName());
		assertEquals("20140001", ((Device) card.getSerializableExtra("device")).getSn());
		list.performItemClick(null, 6, 6);
		assertEquals(ActHotline.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storedMessagesOfOneTypeAreListed() {
		ActPatientIndex home = home();
		// Position 4 is type 3; its screen lists the one stored message of that type.
		rows(home).performItemClick(null, 4, 4);
		ActMessage messages = start(shadowOf(home).getNextStartedActivity());
		assertEquals("信息提示", ((TextView) messages.findViewById(R.id.lm_textview)).getText().toString());
		ListView list = (ListView) messages.findViewById(R.id.listview);
		assertEquals(1, list.getCount());
		assertEquals("血糖仪已上传最新测量数据。", ((Message) list.getItemAtPosition(0)).getMessageContent());
	}

	@Test
	public void menuTabsAndBackOpenTheirScreens() {
		ActPatientIndex home = home();
		click(home, R.id.mkt_top_left_btn);
		assertTrue(home.getSlidingMenu().isMenuShowing());
		ListView menu = (ListView) home.findViewById(R.id.menu_listview);
		Class<?>[] screens = { ActBindDevice.class, ActBindDoctorIndex.class, ActHelpDocument.class,
				ActDeviceChange.class, ActUserCenter.class, ActSetting.class };
		// Expected request codes for screens started for a result; -1 marks a plain start, which
		// is not checked.
		int[] forResult = { 7, -1, -1, 17, -1, 10000 };
		for (int i = 0; i < screens.length; i++) {
			// Every menu row closes the menu as it starts its screen.
			menu.performItemClick(null, i, i);
			assertFalse(home.getSlidingMenu().isMenuShowing());
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			if (forResult[i] >= 0) {
				assertEquals(forResult[i], shadowOf(home).getNextStartedActivityForResult().requestCode);
			}
		}
		int[] tabs = { R.id.btn2, R.id.btn3, R.id.btn4 };
		Class<?>[] tabScreens = { ActDoctor.class, ActVIP.class, ActArticleIndex.class };
		for (int i = 0; i < tabs.length; i++) {
			click(home, tabs[i]);
			assertEquals(tabScreens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		// btn1 starts nothing.
		click(home, R.id.btn1);
		assertNull(shadowOf(home).getNextStartedActivity());

		ShadowToast.reset();
		// Back first opens the menu, then shows the exit hint without finishing; only the third
		// press finishes.
		home.onBackPressed();
		assertTrue(home.getSlidingMenu().isMenuShowing());
		home.onBackPressed();
		assertEquals("再按一次退出程序", toast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}
}
