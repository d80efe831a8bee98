package com.lanvofen.speech.inputstream;

import com.lanvofen.speech.entity.SpeechResult;

/**
 * 识别监听接口
 */

public interface RecognizeListener {

    /**
     * 准备检测
     */
    void onAsrReady();

    /**
     * 检测到语音起点
     */
    void onAsrBegin();

    /**
     * 检测到语音终点
     */
    void onAsrEnd();

    /**
     * 临时识别结果
     */
    void onAsrPartialResult(String[] results, RecogResult recogResult);

    /**
     * 最终识别结果
     */
    void onAsrFinalResult(String[] results, RecogResult recogResult);

    /**
     * 识别结束结果
     */
    void onAsrFinishError(int errorCode, int subErrorCode, String descMessage,
                          String originalMessage, RecogResult recogResult);
    /**
     * 识别返回的语义结果 SpeechResult 封装了意图类型与技能类型
     */
    void onAsrOnlineNluResult(SpeechResult result);

    /**
     * 识别退出
     */
    void onAsrExit();
}
