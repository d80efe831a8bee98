/*
 * Connects, disconnects, sends and reads through the SocketManager singleton and turns the
 * outcomes into NetworkCenter main-handler messages: 257 for received data, 258 and 259 for read
 * failures, 260 for null data. A failed connect also resets the center through
 * cleanNetWorkConnection(255). A message is sent only when the main handler exists.
 */
package com.lanvofen.commcenter.network;

import android.os.Message;

import com.lanvofen.commcenter.utils.CommCenterLog;

public class OnLineManager {
	private static final String TAG = "OnLineManager";
	private SocketManager mSocketManager;//socket
	private NetworkCenter mNetCenter;


	/**
	 * 1.用户登陆封装好信息的定义
	 * @param netCenter
	 * @param netWorkParams
	 */
	public OnLineManager(NetworkCenter netCenter, NetWorkParams netWorkParams) {
		if (netCenter == null) {
			CommCenterLog
					.e(TAG, "OnLineManager == null");
		} else {
			mNetCenter = netCenter;
			mSocketManager = SocketManager
					.getInstance(this,netWorkParams);
		}
	}

	/**
	 * 2.连接用户建立socket连接 公有函数接口<br>
	 * 返回值 1 连接成功 <br>
	 * 0 连接失败
	 * 
	 */
	public int connectBusService() {
		
		int result = 0;
		// The boolean from connectBusServer becomes 1 or 0.
		boolean ret = mSocketManager.connectBusServer();
		if (ret)
			result = 1;
		else {
			CommCenterLog
					.e("CommCenterService",
							"cleanNetWorkConnection connectBusService");//关闭网络连接
			mNetCenter
					.cleanNetWorkConnection(255);
		}
		return result;
	}
	/**
	 * 3.断开与用户socket 连接
	 */
	public void disConnectBusinessService() {
		CommCenterLog.d(TAG, "断开与业务服务器的连接");
		mSocketManager.disConnectBusServer();
	}

	/**
	 * 4.向hander发送接收到的数据
	 * 
	 * @param data
	 * @return
	 */
	public boolean onTransactData(byte[] data) {
		boolean posted = false;

		// Null data is reported as 260 and returns false; non-null data is posted as 257 and
		// returns true only when a main handler took it.
		if (data == null && mNetCenter.getMainHandler()!=null) {
			Message msg = mNetCenter.getMainHandler().obtainMessage(
					260);
			msg.sendToTarget();
		} else {
			if(mNetCenter.getMainHandler()!=null){
				Message msg = mNetCenter.getMainHandler().obtainMessage(
						257, data);
				msg.sendToTarget();
				posted = true;
			}
		}
		return posted;
	}

	/**
	 * 6.发送通信协议封装信息
	 * 
	 * @param packetData
	 * @return
	 */
	public boolean sendData(byte[] packetData) {

		if (packetData == null) {
			return false;
		} else {
			// The whole array is sent, starting at offset 0.
			return mSocketManager.sendData(packetData, 0, packetData.length);
		}
	}

	/**
	 * 7.接收通信协议封装数据
	 * 
	 * @return
	 */
	public int receiveNetData()// inputstream byte
	{
		int ret = 0;

		ret = mSocketManager.reciveData();

		// Example: -1 is posted as 259 with arg1 0, so the center resets its queue and reports
		// 255; -2 is posted as 258, which reports 254. Other values are returned without a
		// message.
		if (ret == -2) {
			if(mNetCenter.getMainHandler()!=null){
				CommCenterLog.d("接收网络数据 ret == -2");
				Message msg = mNetCenter.getMainHandler().obtainMessage(
						258);
				msg.sendToTarget();
			}
		} else if (ret == -1) {
			if (mNetCenter.getMainHandler() != null) {
				CommCenterLog.e("CommCenterService", "receiveNetData ret == -1");
				Message msg = mNetCenter.getMainHandler().obtainMessage(
						259);
				msg.sendToTarget();
			}
		}
		return ret;
	}
}
