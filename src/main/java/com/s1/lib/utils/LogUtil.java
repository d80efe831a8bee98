/*
 * Logs msg at info level under tag, sending the text "null" for a null message.
 */
package com.s1.lib.utils;

import android.util.Log;

public class LogUtil {
    public static void i(String tag, String msg) {
        Log.i(tag, msg == null ? "null" : msg);
    }
}
