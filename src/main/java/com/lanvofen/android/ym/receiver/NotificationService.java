package com.lanvofen.android.ym.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.text.TextUtils;

/**
 * Notification listener of the app, with the helpers that check and request its access.
 */
public class NotificationService extends NotificationListenerService {

	public static boolean isNotificationListenersEnabled(Context context) {
		String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
		return !TextUtils.isEmpty(flat) && flat.contains(context.getPackageName());
	}

	public static void gotoNotificationAccessSetting(Context context) {
		try {
			Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Disables and enables the component so the system binds the listener again. */
	public static void toggleNotificationListenerService(Context context) {
		PackageManager pm = context.getPackageManager();
		ComponentName name = new ComponentName(context, NotificationService.class);
		pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}
}
