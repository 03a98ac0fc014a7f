// Stand-in for the UnionPay payment plugin (UPPayAssistEx); no payment is made.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * startPay opens {@link PayActivity}, which at once returns RESULT_OK with "pay_result" to the
 * calling screen's onActivityResult. The answer is "cancel" (unpaid) unless a test has set
 * another one.
 */
public class UPPayAssistEx {

	private static final int REQUEST_PAY = 10;
	private static String payResult = "cancel";

	/**
	 * For tests only: the answer ("success", "fail" or "cancel") for the next payments.
	 */
	public static void setPayResultForTest(String result) {
		payResult = result;
	}

	/**
	 * Returns 0: the stand-in counts as installed.
	 */
	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		// spId, sysProvider and mode are ignored in this stub, unlike the real plugin, which uses
		// mode to choose its production or test environment.
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("tn", tn);
		activity.startActivityForResult(intent, REQUEST_PAY);
		return 0;
	}

	/**
	 * Nothing to install.
	 */
	public static void installUPPayPlugin(Activity activity) {
	}

	public static class PayActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setResult(RESULT_OK, new Intent().putExtra("pay_result", payResult));
			finish();
		}
	}
}
