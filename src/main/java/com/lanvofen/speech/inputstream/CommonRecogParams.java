/*
 * Base of the recognition parameter classes, keeping the given Activity for subclasses.
 */
package com.lanvofen.speech.inputstream;

import android.app.Activity;

/**
 * 识别参数的基类
 */
public class CommonRecogParams {

    protected Activity context;

    public CommonRecogParams(Activity context) {
        this.context = context;
    }
}
