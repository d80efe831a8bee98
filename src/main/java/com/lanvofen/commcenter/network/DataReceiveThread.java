/*
 * A Looper thread that calls OnLineManager.receiveNetData when asked. run creates a Handler on
 * this thread, publishes it through getHandler, announces it to NetworkCenter with message 256 and
 * then loops. Message 1280 triggers a receive and message 1 quits the loop. One statically held
 * instance is reused until it terminates or release clears it.
 */
package com.lanvofen.commcenter.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 数据接收，处理线程类
 */
class DataReceiveThread extends Thread {
    /**
     * 在线通信实例
     */
    private OnLineManager mOnLineClient = null;
    /**
     * Handler
     */
    private static Handler receiveHandler = null;
    private static DataReceiveThread receiveThread = null;

    public static DataReceiveThread getInstance() {
        return receiveThread;
    }

    /**
     * Returns null until run has created the Handler, and may still return an earlier thread's
     * Handler after that thread quit.
     */
    public static Handler getHandler() {
        return receiveHandler;
    }
    public static synchronized DataReceiveThread getInstance(Handler handler, OnLineManager clientSocket) {
        // A terminated Thread cannot be started again, so a new one replaces it; an unstarted or
        // running thread is returned as it is. The handler argument is not kept.
        if (receiveThread == null || receiveThread.getState() == State.TERMINATED) {
            receiveThread = new DataReceiveThread(handler, clientSocket);
        }
        return receiveThread;
    }

    /** Forgets the instance being closed, so the next getInstance makes a new thread. */
    static synchronized void release() {
        receiveThread = null;
    }

    private DataReceiveThread(Handler handler, OnLineManager clientSocket) {
        mOnLineClient = clientSocket;
    }

    @Override
    public void run() {

        // prepare must come before new Handler() on this thread, since creating a Handler on a
        // thread without a Looper throws.
        Looper.prepare();
        // 初始化Handler
        receiveHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    /**
                     * 关闭线程消息
                     */
                case 1:

                    Looper.myLooper().quit();
                    break;
                    /**
                     * 接收数据消息
                     */
               
                case 1280:

                    // 接收来自远端的数据
                   if (null != mOnLineClient) {
                        mOnLineClient.receiveNetData();
                    }
                    break;
       
                default:
                    break;
                }
            }
        };

        // 线程准备完毕，发送可运行消息到网络管理线程
        NetworkCenter.postMainThreadMessage(256, receiveHandler);
        Looper.loop();
    }

}
