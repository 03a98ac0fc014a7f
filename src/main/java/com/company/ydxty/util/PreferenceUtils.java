/*
 * Reads and writes string values in the one private preferences file named by
 * PreferenceConstants.FILE_NAME; a missing key returns defValue.
 */
package com.company.ydxty.util;

import android.content.Context;

public class PreferenceUtils {

	public static String getPrefString(Context context, String key, String defValue) {
		return context.getSharedPreferences(PreferenceConstants.FILE_NAME, Context.MODE_PRIVATE)
				.getString(key, defValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		// commit writes on the calling thread before returning, and its success flag is ignored.
		context.getSharedPreferences(PreferenceConstants.FILE_NAME, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}
}
