/*
 * Sits between a source of recognition callbacks and a target listener, recording the recognizer
 * state and forwarding every call. Ready, begin, end, final, error and exit each move the status
 * before forwarding. A partial callback that carries an nlu result is not forwarded as partial:
 * its text goes through ResultParser, and the target receives onAsrOnlineNluResult instead.
 */
package com.lanvofen.speech.inputstream;

import com.lanvofen.speech.entity.SpeechResult;
import com.lanvofen.speech.parser.ResultParser;
import com.lanvofen.speech.util.Logger;

/**
 * 记录识别状态(IStatus), 把引擎的语义结果交给 ResultParser, 再把 SpeechResult 交给界面
 */
public class MessageStatusRecogListener implements RecognizeListener, IStatus {

    private final RecognizeListener target;
    /**
     * Starts at none and goes back to none on exit; a final result and an error both leave it at
     * finished.
     */
    private int status = STATUS_NONE;

    public MessageStatusRecogListener(RecognizeListener target) {
        this.target = target;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public void onAsrReady() {
        status = STATUS_READY;
        target.onAsrReady();
    }

    @Override
    public void onAsrBegin() {
        status = STATUS_SPEAKING;
        target.onAsrBegin();
    }

    @Override
    public void onAsrEnd() {
        status = STATUS_RECOGNITION;
        target.onAsrEnd();
    }

    @Override
    public void onAsrPartialResult(String[] results, RecogResult recogResult) {
        // 语义结果随 partial 回调到达, 解析后交给界面
        if (recogResult != null && recogResult.isNluResult()) {
            Logger.info("语义结果：" + recogResult.getNluResult());
            target.onAsrOnlineNluResult(ResultParser.parser(recogResult.getNluResult()));
        } else {
            target.onAsrPartialResult(results, recogResult);
        }
    }

    @Override
    public void onAsrFinalResult(String[] results, RecogResult recogResult) {
        status = STATUS_FINISHED;
        target.onAsrFinalResult(results, recogResult);
    }

    @Override
    public void onAsrFinishError(int errorCode, int subErrorCode, String descMessage,
                                 String originalMessage, RecogResult recogResult) {
        status = STATUS_FINISHED;
        Logger.info("识别错误：" + errorCode + "/" + subErrorCode + " " + descMessage);
        target.onAsrFinishError(errorCode, subErrorCode, descMessage, originalMessage, recogResult);
    }

    @Override
    public void onAsrOnlineNluResult(SpeechResult result) {
        target.onAsrOnlineNluResult(result);
    }

    @Override
    public void onAsrExit() {
        status = STATUS_NONE;
        target.onAsrExit();
    }
}
