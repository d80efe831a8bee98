package com.lanvofen.commcenter.crossprocess;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Result of a request sent on the socket: (serial, 0, body) for a matched server answer,
 * (0, -17, "-17") for a failed connect.
 */
public interface INetResult extends IInterface {
	void onNetResult(int serial, int result, byte[] data) throws RemoteException;
}
