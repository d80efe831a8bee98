/*
 * Shared int codes for the speech engine's states and messages, implicitly public static final.
 */
package com.lanvofen.speech.inputstream;

public interface IStatus {
    /**
     * 空闲(初始化)状态
     */
    int STATUS_NONE = 2;
    /**
     * 引擎就绪，可以开始说话
     */
    int STATUS_READY = 3;
    /**
     * 检测到用户说话
     */
    int STATUS_SPEAKING = 4;
    /**
     * 完成一段语音的识别
     */
    int STATUS_RECOGNITION = 5;
    int STATUS_FINISHED = 6;
    /**
     * 唤醒成功
     */
    int STATUS_WAKEUP_SUCCESS = 7001;
    /**
     * 唤醒退出
     */
    int STATUS_WAKEUP_EXIT = 7003;
    /**
     * These codes are plain ints rather than an enum, so every new value must differ from all the
     * others.
     */
    int STATUS_STOPPED = 10;
    int WHAT_MESSAGE_STATUS = 9001;
    int STATUS_WAITING_READY = 8001;

}
