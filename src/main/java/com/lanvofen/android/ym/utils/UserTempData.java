/*
 * Stores user profile fields as strings in one private SharedPreferences file and loads them back
 * into the shared UserBean instance. cacheUserBean and assignUserBean use the same key constants
 * and go through the typed read and save helpers below. Each helper opens the file by name on
 * every call. Each save commits on its own, so a profile is written one key at a time rather than
 * in one batch, and clearValue empties the whole file at once.
 */
package com.lanvofen.android.ym.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvofen.android.ym.entity.UserBean;

public class UserTempData {
	
	/**
	 * Name of the preferences file that every helper opens; data already stored under a different
	 * name is not seen after a change here.
	 */
	private static final String FILE_NAME = "user_temp_data";
	public static final String USER_ID = "userid";
	public static final String USER_NAME = "userName";
	public static final String SEX = "sex";
	public static final String SIGNATURE = "signature";
	public static final String PHOTO_URL = "photoUrl";
	public static final String MOBILE_NO = "mobileNo";
	public static final String HEIGHT = "height";
	public static final String WEIGHT = "weight";
	public static final String SN = "sn";
	public static final String BIRTHDAY = "birthday";
	/**
	 * Neither cacheUserBean nor assignUserBean touches this key.
	 */
	public static final String CITY_ID = "cityId";
	
	/**
	 * Writes ten UserBean fields, each through its own synchronous commit, so another reader of
	 * the file can briefly see some new values next to old ones.
	 */
	public static void cacheUserBean(Context context, UserBean user) {
		saveSpDataString(context, USER_ID, user.userid);
		saveSpDataString(context, USER_NAME, user.userName);
		saveSpDataString(context, SEX, user.sex);
		saveSpDataString(context, SIGNATURE, user.signature);
		saveSpDataString(context, PHOTO_URL, user.photoUrl);
		saveSpDataString(context, MOBILE_NO, user.mobileNo);
		saveSpDataString(context, HEIGHT, user.height);
		saveSpDataString(context, WEIGHT, user.weight);
		saveSpDataString(context, SN, user.sn);
		saveSpDataString(context, BIRTHDAY, user.birthday);
	}

	/**
	 * Overwrites the fields of the UserBean singleton in place. A key that was never saved comes
	 * back as the empty-string default, so after clearValue every field becomes "" rather than
	 * null.
	 */
	public static void assignUserBean(Context context) {
		UserBean user = UserBean.getInstance();
		user.userid = readSpDataString(context, USER_ID, "");
		user.userName = readSpDataString(context, USER_NAME, "");
		user.sex = readSpDataString(context, SEX, "");
		user.signature = readSpDataString(context, SIGNATURE, "");
		user.photoUrl = readSpDataString(context, PHOTO_URL, "");
		user.mobileNo = readSpDataString(context, MOBILE_NO, "");
		user.height = readSpDataString(context, HEIGHT, "");
		user.weight = readSpDataString(context, WEIGHT, "");
		user.sn = readSpDataString(context, SN, "");
		user.birthday = readSpDataString(context, BIRTHDAY, "");
	}

	public static int readSpDataInt(Context ctx, String strKey, int defaultInt) {
		SharedPreferences preferences =ctx. getSharedPreferences(
				FILE_NAME, Context.MODE_PRIVATE);
		return preferences.getInt(strKey, defaultInt);
	}

	public static void saveSpDataInt(Context ctx, String strKey, int intValue) {
		SharedPreferences preferences = ctx.getSharedPreferences(
				FILE_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor preferencesEditor = preferences.edit();
		preferencesEditor.putInt(strKey, intValue);//编辑SharedPreferences对象
		// commit writes synchronously on the calling thread and returns a success flag, which is
		// ignored here; a failed write is silent.
		preferencesEditor.commit();
	}

	public static boolean readSpDataBoolean(Context ctx, String strKey,
			boolean defaultValue) {
		SharedPreferences preferences = ctx.getSharedPreferences(
				FILE_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean(strKey, defaultValue);
	}

	public static void saveSpDataBoolean(Context ctx, String strKey,
			boolean value) {
		SharedPreferences preferences = ctx.getSharedPreferences(
				FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		preferencesEditor.putBoolean(strKey, value);//编辑SharedPreferences对象
		preferencesEditor.commit();
	}

	public static String readSpDataString(Context ctx, String strKey,
			String defaultStr) {
		SharedPreferences preferences = ctx.getSharedPreferences(
				FILE_NAME, Context.MODE_PRIVATE);
		return preferences.getString(strKey, defaultStr);
	}

	public static void saveSpDataString(Context ctx, String strKey,
			String strValue) {
		SharedPreferences preferences = ctx.getSharedPreferences(
				FILE_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor preferencesEditor = preferences.edit();
		preferencesEditor.putString(strKey, strValue);//编辑SharedPreferences对象
		preferencesEditor.commit();
	}

	/**
	 * Removes every key in the file, including those written through the int and boolean helpers.
	 */
	public static void clearValue(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences(
				FILE_NAME, Context.MODE_PRIVATE);
		preferences.edit().clear().commit();
	}
}
