package com.lanvofen.android.ym.utils;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationsUtils {

	/** False when the user has turned off this app's notifications. */
	public static boolean isNotificationEnabled(Context context) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return manager == null || manager.areNotificationsEnabled();
	}
}
