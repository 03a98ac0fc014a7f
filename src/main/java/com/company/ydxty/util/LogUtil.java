/*
 * Wraps android.util.Log so debug and error lines reach logcat only when BuildConfig.DEBUG is
 * true; the arguments are still evaluated in release builds.
 */
package com.company.ydxty.util;

import android.util.Log;

import com.company.ydxty.BuildConfig;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logcat only, and only in debug builds. Tagged with the class's simple name.
 */
public class LogUtil {

	public static void logd(Class<?> clz, String msg) {
		logd(clz.getSimpleName(), msg);
	}

	public static void logd(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			// String.valueOf turns a null message into "null" instead of handing null to Log.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void loge(Class<?> clz, String msg) {
		loge(clz.getSimpleName(), msg);
	}

	public static void loge(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	/**
	 * Not gated by DEBUG, so it always builds the full trace text.
	 */
	public static String getStackTrace(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
