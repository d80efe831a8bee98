/*
 * Thin wrapper over android.util.Log; the one-argument forms log under the tag "CommCenter".
 */
package com.lanvofen.commcenter.utils;

import android.util.Log;

/**
 * Log facade of the comm center.
 */
public class CommCenterLog {
	private static final String TAG = "CommCenter";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		// String.valueOf makes a null message log as "null" instead of passing null to Log.
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}
}
