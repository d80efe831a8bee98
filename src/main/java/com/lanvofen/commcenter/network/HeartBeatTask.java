/*
 * A one-shot timer that posts a message. setTimer cancels any pending task and schedules a new
 * TimeoutTask on a single java.util.Timer. When it fires, the task posts message mnTimerId to
 * mHandler. Repeating is left to the receiver, which calls setTimer again.
 */
package com.lanvofen.commcenter.network;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时处理类
 */
class HeartBeatTask {

    private Timer timer = null;
    /**
     * TimeoutTask posts nothing while the id is 0.
     */
    private int mnTimerId = 0;
    private TimeoutTask mTask = null;
    private Handler mHandler = null;

    public HeartBeatTask() {
        timer = new Timer();
        mnTimerId = 0;
        mTask = null;
        mHandler = null;
    }

    /**
     * 设置心跳
     * 
     * @param handler 接收超时消息的Handler
     * @param timeid 超时消息号
     * @param delay 延时（毫秒）
     */
    public void setTimer(Handler handler, int timeid, long delay) {

        if (null != timer) {
            mHandler = handler;
            mnTimerId = timeid;

            // Cancelling the old task keeps at most one tick pending; without this, every re-arm
            // would add a parallel heartbeat.
            if (null != mTask) {
                mTask.cancel();
                mTask = null;
            }

            mTask = new TimeoutTask();
            timer.schedule(mTask, delay);
        }
    }
    
    /**
     * Cancels only the pending task; the Timer stays usable, so setTimer can arm it again.
     */
    public void stopTimer() {
    	if(null!=mTask) {
    		mTask.cancel();
    	}
    }

    class TimeoutTask extends TimerTask {

        @Override
        public void run() {

            if (null != mHandler && 0 != mnTimerId) {
                Message message = mHandler.obtainMessage(mnTimerId);
                message.sendToTarget();
            }
        }
    }
}
