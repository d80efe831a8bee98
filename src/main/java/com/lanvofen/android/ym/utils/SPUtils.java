/*
 * Keeps the app's settings in one private SharedPreferences file named by FILE_NAME, which every
 * method reopens through sp(). Each write goes through apply(), which updates the in-memory values
 * at once and saves to disk in the background. put chooses the typed setter from the runtime type
 * of the value, while the other methods each handle one type directly. A value has to be read back
 * with the getter for the type it was stored under.
 */
package com.lanvofen.android.ym.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one preferences file.
 */
public class SPUtils {
	public static final String FILE_NAME = "ym_share_data";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/** Stores a String, Boolean, Integer, Long or Float under its own type; anything else as its text. */
	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = sp(context).edit();
		if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else {
			// Strings, any other type and null all land here: a non-null value is stored as its
			// toString() text, and null is passed to putString as null.
			editor.putString(key, object == null ? null : object.toString());
		}
		editor.apply();
	}

	public static String getStringValue(Context context, String key) {
		// Answers the empty string when the key is absent.
		return getStringValue(context, key, "");
	}

	public static String getStringValue(Context context, String key, String defValue) {
		return sp(context).getString(key, defValue);
	}

	public static void setStringValue(Context context, String key, String value) {
		sp(context).edit().putString(key, value).apply();
	}

	public static boolean getBooleanValue(Context context, String key, boolean defValue) {
		return sp(context).getBoolean(key, defValue);
	}

	public static void setBooleanValue(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).apply();
	}

	public static int getIntValue(Context context, String key, int defValue) {
		return sp(context).getInt(key, defValue);
	}
}
