/*
 * Launches the app through the package's launch intent and pages through the four-page guide,
 * checking the indicator dots and the start button. It then logs in as the seeded patient and
 * lands on ActPatientIndex.
 */
package com.company.ydxty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.company.ydxty.ui.index.ActPatientIndex;
import com.company.ydxty.ui.login.ActLogin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the host does (the manifest's launcher) and walks through the guide and the login to a home screen. */
public class StartTest extends JobTest {

	@Test
	public void launcherGuidesToLoginAndHome() {
		// The launch intent resolves the manifest's launcher activity, whose class start then
		// instantiates.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.company.ydxty");
		Activity guide = start(launch);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.dotsview);
		View startButton = guide.findViewById(R.id.btn_start);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, dots.getChildCount());
		// For page p, the start button shows only when p is 3, the last page; dot i must be
		// page_indicator_blue when i equals p and page_indicator_focused otherwise, so on page 1
		// only the second dot is blue.
		for (int page = 0; page < 4; page++) {
			pager.setCurrentItem(page);
			assertEquals("start button on page " + page, page == 3, startButton.isShown());
			for (int i = 0; i < 4; i++) {
				int dot = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
				assertEquals(i == page ? R.drawable.page_indicator_blue : R.drawable.page_indicator_focused, dot);
			}
		}
		click(guide, R.id.btn_start);
		Intent next = nextStarted(guide);
		assertEquals(ActLogin.class.getName(), next.getComponent().getClassName());
		// The guide finishes itself as it opens the login.
		assertTrue(guide.isFinishing());

		ActLogin login = start(next);
		type(login, R.id.etUserName, PATIENT);
		type(login, R.id.etPassWord, PASSWORD);
		click(login, "登录");
		next = nextStarted(login);
		assertEquals(ActPatientIndex.class.getName(), next.getComponent().getClassName());
		Activity home = start(next);
		assertTrue(((TextView) home.findViewById(R.id.lm_textview)).getText().toString().endsWith("(本人)"));
	}
}
