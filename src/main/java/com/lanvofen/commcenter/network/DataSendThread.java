/*
 * A Looper thread that does socket writes and heartbeat ticks off the main thread. run builds
 * mHandler and then signals 4097 to NetworkCenter's main handler. Callers post to mHandler: 512
 * sends data, 513 connects and then sends, 514 sends and reports, 4096 is a heartbeat tick, and 1
 * stops the timer and quits. Results go to mMainHandler: 261 after each non-null send, 259 on
 * failure, and 263 with code -17 when the connect fails. A successful 513 send arms the heartbeat
 * and posts 1280 to the receive thread.
 */
package com.lanvofen.commcenter.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvofen.commcenter.entity.BaseDefine;
import com.lanvofen.commcenter.utils.CommCenterLog;

import java.io.UnsupportedEncodingException;

/**
 * 发送数据线程
 */
class DataSendThread extends Thread {
    /**
     * 连接实例
     */
    private OnLineManager mOnLineClient = null;
    private static DataSendThread sendThread = null;
    /**
     * Handler
     */
    public Handler mHandler = null;
    /**
     * The handler given to the getInstance call that created this thread; it receives all results
     * and heartbeat requests.
     */
    private Handler mMainHandler = null;

    private HeartBeatTask mHeartBeatTimer = new HeartBeatTask();
    
    /**
     * 20000 ms, so a tick fires every 20 s while the connection is in the business state.
     */
    private static final int TIMER_DELAYER = 20000;
    private DataSendThread(Handler handler, OnLineManager clientSocket) {
        mOnLineClient = clientSocket;
        mMainHandler = handler;
    }

    public static synchronized DataSendThread getInstance(Handler handler, OnLineManager clientSocket) {
        if (sendThread == null || sendThread.getState() == State.TERMINATED) {
        	sendThread = new DataSendThread(handler, clientSocket);
        }
        return sendThread;
    }

    /** Forgets the instance being closed, so the next getInstance makes a new thread. */
    static synchronized void release() {
        sendThread = null;
    }

    @Override
    public void run() {
        Looper.prepare();
        // 准备Handler
        initHandler();
        Looper.loop();
    }

    /**
     * 发送数据
     *
     * @param buff
     *            字节数组
     * @return 是否发送成功
     */
    private boolean send(byte[] buff) {
        // Posts 261 with arg1 set to the buffer length whether or not the write succeeded; a null
        // buffer returns false and posts nothing.
        boolean bRet = false;
        if (null == buff) {
            bRet = false;
        } else {
            bRet = mOnLineClient.sendData(buff);
            Message msg = mMainHandler.obtainMessage(261,
                    buff.length, 0);
            msg.sendToTarget();
        }
        return bRet;
    }
    
    private boolean send2(byte[] buff) {
         return null == buff ? false : mOnLineClient.sendData(buff);
    }

    /**
     * 初始化发送线程的Handler 完成向主线程发送可用消息
     */
    private void initHandler() {

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    /**
                     * 关闭发送HandlerThread
                     */
                case 1:
                    // The timer is stopped before quitting so that no later tick posts 4096 to a
                    // handler whose Looper has gone.
                    mHeartBeatTimer.stopTimer();
                    Looper.myLooper().quit();
                    break;

                /**
                 * 发送网络请求
                 */
                case 512:
                    CommCenterLog.d("开始发送数据...");
                    if (null == msg.obj) {
                        CommCenterLog.w("发送的数据为空！！！");
                        break;
                    }

                	if(!send((byte[]) msg.obj))
    				{  
    					Message msg2 = mMainHandler.obtainMessage(259);
    					msg2.sendToTarget();					
    				}                	    
                   
                    break;

                case 513: {

                    // Only a return of 1 continues to the send; any other value is reported to the
                    // main thread as error -17.
                    if (1 == mOnLineClient.connectBusService()) {
                    	 if(send((byte[]) msg.obj))
         				 {   mHeartBeatTimer.setTimer(mHandler, 4096, TIMER_DELAYER);
         					
         					// The receive thread's Handler must already exist, or getHandler
         					// returns null here.
         					Message msg1 = DataReceiveThread.getHandler()
         						.obtainMessage(1280);
         					msg1.sendToTarget();
         				 }                         		
                    	
                    	else
                    	{ CommCenterLog.e("CommCenterService", "send fail+++++++++++++++++++++");
                              Message msg2 = mMainHandler.obtainMessage(259);
    					msg2.sendToTarget();					
                    	}
                    	
                        
                    } else {

                        Message tmsg = null;
						try {
							// Error -17 travels both in arg1 and as the UTF-8 bytes of the text
							// "-17" in obj.
							tmsg = mMainHandler.obtainMessage(263, -17, 0,
							        (""+(-17)).getBytes("utf-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
                        tmsg.sendToTarget();
                    }
                    break;
                }
                case 4096:
                    // 心跳：连接中时交给主线程发送，并重新定时
                    if (SocketManager.getInstance().getConnectState() == BaseDefine.ConnectState.C_STATE_BUSINESS) {
                        mMainHandler.sendEmptyMessage(4096);
                        mHeartBeatTimer.setTimer(mHandler, 4096, TIMER_DELAYER);
                    }
                    break;
                case 514: {                	
                    // The send result is ignored: 259 with arg1 251 is posted every time.
                    send((byte[]) msg.obj);
					Message msg2 = mMainHandler.obtainMessage(259);
					msg2.arg1 = 251;
					msg2.sendToTarget();	
        			break;
                }
                default:
                    break;
                }
            }
        };
        // 发送消息，Handler创建完毕，可以正常运行
        NetworkCenter.getInstance().getMainHandler().sendEmptyMessage(
                4097);
    }
}
