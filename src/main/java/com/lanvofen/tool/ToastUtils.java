/*
 * Shows a short toast for a string resource by handing it to the other ToastUtils.
 */
package com.lanvofen.tool;

import android.content.Context;

public class ToastUtils {
	public static void show(Context context, int resId) {
		com.lanvofen.android.ym.utils.ToastUtils.showShort(context, resId);
	}
}
