/*
 * Holds an outgoing SendPacketOper and a send length, and wraps EncryptUntils.encrypt to encrypt
 * one array into another.
 */
package com.lanvofen.commcenter.databuffer;

import android.util.Log;

import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.utils.EncryptUntils;

public class NetDataEncode {
	private static final String TAG = "NetDataEncode";
	private static final int MAX_BUFFER_SIZE = 64 * 1024;// 64K
	private int m_nRealSendLen = 0;
	private SendPacketOper mSendPacket = null;
	
	
	public NetDataEncode(){
		
	}
	
	public boolean encodeBuffer(byte bflag, short uCMDID, byte[] data, int dataLen, int nSourceID, int nDestinationID, short iSeq){
		return true;
	}

	/**
	 * Returns the held packet's buffer, or null while no packet is held.
	 */
	public byte[] getData() {
		if (null != mSendPacket) {
			return mSendPacket.getData();
		}
		return null;
	}

	public int getDataSize() {
		return m_nRealSendLen;
	}

	// 加密数据
	private int encodePacket(byte[] src, byte[] dest) {
		// Returns the encrypted length written into dest, or 0 when either array is null or
		// encrypt throws.
		int destLen = 0;
		do {
			if (null == src) {
				break;
			}
			if (null == dest) {
				break;
			}
			try {
				destLen = EncryptUntils.encrypt(src, dest);				
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "加密出错了，查看是不是teaKey不正确？");
				break;
			}
		} while (false);
		return destLen;
	}

}
