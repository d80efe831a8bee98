/*
 * setContext stores the application context of the context it receives, and getContext returns
 * null until setContext is called.
 */
package com.lanvofen.speech.inputstream;

import android.content.Context;

/**
 * 识别输入流的上下文, 需要在使用识别对话框之前设置
 */
public class InFileStream {

    private static Context context;

    public static void setContext(Context context) {
        InFileStream.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
