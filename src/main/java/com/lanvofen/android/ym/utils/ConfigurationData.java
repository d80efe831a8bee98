package com.lanvofen.android.ym.utils;

import android.content.Context;

/**
 * Values of the signed-in user's profile kept on the phone (e.g. "avatar").
 */
public class ConfigurationData {

	private static final String FILE_NAME = "configuration_data";

	public static void save(Context context, String key, String value) {
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
				.putString(key, value).apply();
	}

	public static String get(Context context, String key) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, "");
	}
}
