// Stand-in for the ShareSDK (Mob) sign-in SDK, which can't be had here. No outside service is
// asked: the user of a platform is this phone's own, made once and kept in the stand-in's
// preferences, and showUser answers with it on the main thread.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public abstract class Platform {

	public static final int ACTION_USER_INFOR = 8;

	private static final String PREFS = "sharesdk_standin";

	private final Context mContext;
	private PlatformActionListener mListener;
	private boolean mSso = true;

	protected Platform(Context context) {
		mContext = context;
	}

	public abstract String getName();

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** True while this platform keeps a signed-in user. */
	public boolean isValid() {
		return prefs().getBoolean(getName() + "_valid", false);
	}

	public void removeAccount() {
		prefs().edit().putBoolean(getName() + "_valid", false).apply();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	public void SSOSetting(boolean disable) {
		mSso = !disable;
	}

	/** Signs in and answers the user's data: userId, userName, platform. */
	public void showUser(String account) {
		String id = prefs().getString(getName() + "_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			prefs().edit().putString(getName() + "_id", id).apply();
		}
		prefs().edit().putBoolean(getName() + "_valid", true).apply();
		final HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("userId", getName().toLowerCase() + "_" + id);
		res.put("userName", getName() + "用户" + id.substring(0, 4));
		res.put("platform", getName());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onComplete(Platform.this, ACTION_USER_INFOR, res);
				}
			}
		});
	}
}
