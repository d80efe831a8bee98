// Stand-in for Umeng analytics, which can't be had here: nothing is sent; the pages shown are
// only written to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public enum EScenarioType {
		E_UM_NORMAL, E_UM_GAME
	}

	public static void setScenarioType(Context context, EScenarioType type) {
		Log.d(TAG, "scenario " + type);
	}

	public static void onPageStart(String page) {
		Log.d(TAG, "page start " + page);
	}

	public static void onPageEnd(String page) {
		Log.d(TAG, "page end " + page);
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
