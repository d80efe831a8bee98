package com.lanvofen.commcenter.network;

/**
 * Address and port of the business (TCP) server.
 */
public class NetWorkParams {
	private String mBusinessAddress;
	public String mBusinessPort;

	public NetWorkParams(String socketAddr, String nport) {
		mBusinessAddress = socketAddr;
		mBusinessPort = nport;
	}

	public String getBusinessAddress() {
		return mBusinessAddress;
	}
}
