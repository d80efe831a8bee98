/*
 * Keeps at most one toast from these methods on screen. Each show method cancels the toast held in
 * myToast, then creates, stores and shows a new one, so rapid repeats replace each other instead
 * of queuing. Text overloads ignore a null context or empty text, while resource-id overloads
 * check only the context. cancelToast hides the current toast and clears the reference.
 */
package com.lanvofen.android.ym.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 消除重复弹出
 */
public class ToastUtils {

    private static Toast myToast = null;

    /**
     * Throwing here means even reflective construction fails, so the class is used through its
     * static methods.
     */
    private ToastUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    // 短时显示
    public static void showShort(Context context, CharSequence message) {
        if (context == null || TextUtils.isEmpty(message))
            return;
        if (myToast != null) {
            myToast.cancel();
        }
        myToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        myToast.show();
    }

    // 短时显示
    public static void showShort(Context context, int resId) {
        // An id with no string resource makes makeText throw Resources.NotFoundException.
        if (context == null)
            return;
        if (myToast != null) {
            myToast.cancel();
        }
        myToast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        myToast.show();
    }

    // 长时显示
    public static void showLong(Context context, CharSequence message) {
        if (context == null || TextUtils.isEmpty(message))
            return;
        if (myToast != null) {
            myToast.cancel();
        }
        myToast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        myToast.show();
    }

    // 长时显示
    public static void showLong(Context context, int resId) {
        if (context == null)
            return;
        if (myToast != null) {
            myToast.cancel();
        }
        myToast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
        myToast.show();
    }

    // 指定时长显示
    public static void show(Context context, CharSequence message, int duration) {
        // duration is passed straight to Toast.makeText, which expects Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        if (context == null || TextUtils.isEmpty(message))
            return;
        if (myToast != null) {
            myToast.cancel();
        }
        myToast = Toast.makeText(context, message, duration);
        myToast.show();
    }

    // 指定时长显示
    public static void show(Context context, int resId, int duration) {
        if (context == null)
            return;
        if (myToast != null) {
            myToast.cancel();
        }
        myToast = Toast.makeText(context, resId, duration);
        myToast.show();
    }

    // 直接取消
    public static void cancelToast() {
        if (myToast != null) {
            myToast.cancel();
        }
        // Clearing the reference lets the next show call skip the cancel step.
        myToast = null;
    }
}
