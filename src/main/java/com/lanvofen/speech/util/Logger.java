/*
 * Writes info-level messages to the Android log, all under one tag.
 */
package com.lanvofen.speech.util;

import android.util.Log;

/**
 * 语音识别日志
 */
public class Logger {

    private static final String TAG = "speech";

    public static void info(String message) {
        Log.i(TAG, message);
    }
}
