package com.lanvofen.commcenter.network;

import android.content.Context;

import com.lanvofen.commcenter.crossprocess.IErrorRespone;
import com.lanvofen.commcenter.crossprocess.INetResult;
import com.lanvofen.commcenter.crossprocess.IOnNetworkStateChangeListener;

/**
 * Thin wrapper. Every proxy shares the single NetworkCenter held by NetworkCenter.getInstance.
 */
public class NetworkCenterProxy {

	private NetworkCenter mNetworkCenter = null;

	public NetworkCenterProxy(Context service, String socketAddr, String nport,
			IErrorRespone onError,ProtocolAdapter adapter) {
		// Only the first call builds the center. Later proxies get that same instance with their
		// address, port, error handler and adapter.
		mNetworkCenter = NetworkCenter.getInstance(service, socketAddr, nport,
				onError,adapter);

		// Runs on every construction: a second proxy creates a new main handler and starts the
		// send and receive threads only where they are not running.
		mNetworkCenter.initNetwork();
	}

	public void StopNetServiceProxy() {

		// Stops the threads and disconnects; the singleton stays for the next proxy.
		mNetworkCenter.uninitNetwork();
	}

	public int userValidate(byte[] data,INetResult result) {
		return mNetworkCenter.validate(data,result);
	}

	public int userLoginOut(byte[] data,INetResult result) {
		return mNetworkCenter.loginOut(data, result);
	}

	public int sendSocketData(byte[] netData, INetResult onNetResult) {
		return mNetworkCenter.sendSocketData(netData, onNetResult);
	}

	public void registerNetworkListener(
			IOnNetworkStateChangeListener onNetworkStateChange) {
		mNetworkCenter.registerNetworkListener(onNetworkStateChange);
	}

	public void unregisterNetworkListener(
			IOnNetworkStateChangeListener onNetworkStateChange) {
		mNetworkCenter.unregisterNetworkListener(onNetworkStateChange);
	}

	public int getNetworkFlow() {
		return mNetworkCenter.getNetworkFlow();
	}

	public void setNetworkFlow(int nByte) {
		mNetworkCenter.setNetworkFlow(nByte);
	}

	public void clearSeqList() {
		mNetworkCenter.clearSeqList();
	}

	public int getNetworkState() {
		return mNetworkCenter.getNetworkState();
	}

	public void cleanConnections(int errorReport) {
		mNetworkCenter.cleanNetWorkConnection(errorReport);
	}

	public void networkStateChanged(int networkState) {
		mNetworkCenter.networkStateChanged(networkState);
	}
}
