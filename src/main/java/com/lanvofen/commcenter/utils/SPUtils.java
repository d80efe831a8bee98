package com.lanvofen.commcenter.utils;

import android.content.Context;

/**
 * String settings of the comm center, kept in their own preferences file.
 */
public class SPUtils {
	private static final String FILE_NAME = "commcenter";

	public static void setStringValue(Context context, String key, String value) {
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	public static String getStringValue(Context context, String key) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, "");
	}
}
