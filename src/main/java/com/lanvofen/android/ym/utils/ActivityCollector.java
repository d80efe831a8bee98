package com.lanvofen.android.ym.utils;

import android.app.Activity;

import com.lanvofen.android.quavator.BaseActivity;
import com.lanvofen.android.quavator.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open activities, so a logout or exit can finish them all.
 */
public class ActivityCollector {

	private static final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public static synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public static synchronized void finishAll() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	public static synchronized void removeAll() {
		activities.clear();
	}

	/** True while one of the tracked screens is shown to the user. */
	public static synchronized boolean hasActivityInForeground() {
		for (Activity activity : activities) {
			if (activity instanceof BaseActivity && ((BaseActivity) activity).isForegroud) {
				return true;
			}
			if (activity instanceof BaseFragmentActivity && ((BaseFragmentActivity) activity).isForegroud) {
				return true;
			}
		}
		return false;
	}

	/** The screen opened last, or null when none is open. */
	public static synchronized Activity getActivity() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i);
			if (!activity.isFinishing()) {
				return activity;
			}
		}
		return null;
	}
}
