/*
 * Bundles a recognizer, a listener chain and the start parameters so that the dialog can start
 * recognition and attach itself to the chain. All three are set once in the constructor and never
 * change.
 */
package com.lanvofen.speech.ui;

import com.lanvofen.speech.control.MyRecognizer;
import com.lanvofen.speech.inputstream.ChainRecogListener;

import java.util.Map;

/**
 * 识别对话框的输入: 识别器、监听链和开始参数
 */
public class DigitalDialogInput {

    private final MyRecognizer myRecognizer;
    private final ChainRecogListener listener;
    /**
     * May be null, in which case the recognizer sends "{}" as start parameters.
     */
    private final Map<String, Object> startParams;

    public DigitalDialogInput(MyRecognizer myRecognizer, ChainRecogListener listener, Map<String, Object> startParams) {
        this.myRecognizer = myRecognizer;
        this.listener = listener;
        this.startParams = startParams;
    }

    public MyRecognizer getMyRecognizer() {
        return myRecognizer;
    }

    public ChainRecogListener getListener() {
        return listener;
    }

    public Map<String, Object> getStartParams() {
        return startParams;
    }
}
