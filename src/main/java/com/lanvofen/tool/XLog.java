/*
 * Logs at debug or error level; String.valueOf turns a null message into the text "null".
 */
package com.lanvofen.tool;

import android.util.Log;

public class XLog {
	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
