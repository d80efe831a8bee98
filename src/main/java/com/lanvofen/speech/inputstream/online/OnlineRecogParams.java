/*
 * Online recognition parameters, adding nothing to the Activity its base keeps.
 */
package com.lanvofen.speech.inputstream.online;

import android.app.Activity;

import com.lanvofen.speech.inputstream.CommonRecogParams;

/**
 * 在线识别参数
 */
public class OnlineRecogParams extends CommonRecogParams {

    public OnlineRecogParams(Activity context) {
        super(context);
    }
}
