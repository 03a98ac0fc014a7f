/*
 * Shows a fixed notice telling a doctor that customer service will get in touch within 24 hours to
 * finish registration, and provides a left sliding menu. The menu list opens either info
 * management or settings. A RESULT_OK from settings sends the user back to the login screen. Back
 * presses first open the menu; with the menu open, a second press within two seconds closes the
 * activity.
 */
package com.company.ydxty.ui.index;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.company.ydxty.R;
import com.company.ydxty.model.Doctor;
import com.company.ydxty.slidingmenu.BaseSlidingFragmentActivity;
import com.company.ydxty.slidingmenu.SlidingMenu;
import com.company.ydxty.ui.doctor.ActInfoManage;
import com.company.ydxty.ui.login.ActLogin;
import com.company.ydxty.ui.patient.ActSetting;
import com.company.ydxty.util.PreferenceConstants;
import com.company.ydxty.util.PreferenceUtils;

public class ActUnReview extends BaseSlidingFragmentActivity implements OnItemClickListener {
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
		super.setContentView(R.layout.act_review);

		super.setTopLabel("选择医生所在科室");
		String name  = PreferenceUtils.getPrefString(this, PreferenceConstants.USER_NAME, "");
		String mobile = PreferenceUtils.getPrefString(this, PreferenceConstants.USER_ACCOUNT, "");
		// The title is built from the stored name and account; for example, name "A" and account
		// "123" give "A(123)".
		super.setTopLabel(name + "(" + mobile + ")");
		super.setLeftButtonImage(R.drawable.zk_nav_menu_selector);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mScreenWidth = dm.widthPixels;

		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		// Menu sizes scale with screen width using integer division: a 720-pixel screen gives an
		// 18-pixel shadow and a 180-pixel behind offset.
		mSlidingMenu.setShadowWidth(mScreenWidth / 40);
		mSlidingMenu.setBehindOffset(mScreenWidth / 4);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow_left);
		mSlidingMenu.setFadeEnabled(true);
		mSlidingMenu.setBehindScrollScale(0.333f);

		String info = "温馨提示：尊敬的医生，感谢你的关注，我们客服会在24小时之内联系你完成注册流程。";
		TextView contentView = (TextView) findViewById(R.id.content);
		contentView.setText(Html.fromHtml(info));
		
		ListView menuListView = (ListView) findViewById(R.id.menu_listview);
		menuListView.setAdapter(new AdptUnboundDeviceMenu(this));
		menuListView.setOnItemClickListener(this);

		mSlidingMenu.showContent();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 10000) {
			startActivity(new Intent(this, ActLogin.class));
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 1 starts settings for a result under request code 10000, which onActivityResult
		// matches. The menu slides shut after any tap, including taps on rows with no branch.
		if (position == 0) {
			Intent intent = new Intent(this, ActInfoManage.class);
			intent.putExtra("flag", true);
			startActivity(intent);
		} else if (position == 1) {
			Intent intent = new Intent(this, ActSetting.class);
			intent.putExtra("doctor", new Doctor());
			startActivityForResult(intent, 10000);
		}
		mSlidingMenu.showContent();
	}
	
	/**
	 * Back-press exit state. The first back press with the menu open sets it to true, and the
	 * Runnable below flips it back to false 2000 ms later.
	 */
	boolean flag = false;
	private Handler handler = new Handler() {};
	/**
	 * This Thread is only posted to the Handler as a Runnable, so run executes on the main thread
	 * and the Thread itself is never started.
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
}
