/*
 * Sends debug and info messages to android.util.Log only while the public isDebug flag is true.
 */
package com.lanvofen.android.ym.utils;

import android.util.Log;

public class LogUtils {

	public static boolean isDebug = true;

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, msg);
		}
	}
}
