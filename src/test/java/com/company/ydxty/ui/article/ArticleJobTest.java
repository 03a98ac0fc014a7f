/*
 * Logs in as the seeded patient and walks the health articles. It goes from home's btn4 to the
 * index and into the knowledge list, then down a folder to a page whose WebView loads from this
 * test's server, and finally back on the index to the self-test.
 */
package com.company.ydxty.ui.article;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.ydxty.JobTest;
import com.company.ydxty.R;

import org.junit.Test;

/** H7: the health articles, folders drilled down to a page, and the self-test. */
public class ArticleJobTest extends JobTest {

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.lm_textview)).getText().toString();
	}

	/**
	 * The row is built through the adapter with no view to reuse, so its title is read without the
	 * list being laid out.
	 */
	private static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
	}

	/** Taps the row and returns the screen it opens, loaded. */
	private static Activity open(ListView list, int position) {
		// performItemClick takes a null view and the position as the id; the list's context is the
		// screen that starts the next one.
		list.performItemClick(null, position, position);
		Activity next = start(nextStarted((Activity) list.getContext()));
		waitLoaded();
		return next;
	}

	@Test
	public void articlesDrilledDownToAPageAndSelfTestOpened() {
		Activity home = start(logIn(PATIENT, PASSWORD));
		click(home, R.id.btn4);
		Activity index = start(nextStarted(home));
		assertEquals("健康宝典", title(index));

		click(index, R.id.btn_01);
		Activity knowledge = start(nextStarted(index));
		waitLoaded();
		assertEquals("糖尿病知识", title(knowledge));
		ListView list = knowledge.findViewById(R.id.listview);
		assertEquals(2, list.getCount());
		assertEquals("什么是糖尿病", row(list, 0));
		assertEquals("糖尿病的治疗", row(list, 1));

		Activity folder = open(list, 1);
		assertEquals("糖尿病的治疗", title(folder));
		ListView inFolder = folder.findViewById(R.id.listview);
		assertEquals(2, inFolder.getCount());
		assertEquals("饮食治疗", row(inFolder, 0));

		Activity page = open(inFolder, 0);
		assertEquals("详情", title(page));
		assertEquals(server.url() + "/article/203.html",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

		// The index screen is still alive, since screens are destroyed only at teardown, so it can
		// be clicked again.
		click(index, R.id.btn_02);
		Activity test = start(nextStarted(index));
		assertEquals("健康小测试", title(test));
		assertEquals(server.url() + "/appInterface/healthTest.action",
				shadowOf((WebView) test.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
