/*
 * Unpacks one received frame: a start flag byte, the head read by RecPacketOper.readHead, a body
 * of getBodySize bytes, a check byte and a closing Protocol.FLAG byte. getRealData validates the
 * lengths and recomputes the check code with ByteUtils.genCode over the head and body bytes. It
 * compares that code with the received one, then returns the body zlib-decompressed, or null when
 * any step fails. bytesToHexString formats the buffers for the debug logs.
 */
package com.lanvofen.commcenter.databuffer;

import android.util.Log;

import com.lanvofen.commcenter.dataOperator.RecPacketOper;
import com.lanvofen.commcenter.protocol.Protocol;
import com.lanvofen.commcenter.utils.ByteUtils;
import com.lanvofen.commcenter.utils.CommCenterLog;
import com.lanvofen.commcenter.utils.ZLibUtils;

public class NetDataDecode {
	private static final String TAG = "NetDataDecode";
	private static final int MAX_BUFFER_SIZE = 64 * 1024;// 64K

	public NetDataDecode() {
	}
	
	/**
	 * Gives two lowercase hex digits per byte, zero-padded; null or empty input returns null.
	 */
	public static String bytesToHexString(byte[] src){   
		StringBuilder stringBuilder = new StringBuilder("");  
	       if (src == null || src.length <= 0) {  
	           return null;  
	       }  	       
	       for (int i = 0; i < src.length; i++) {  
	           int v = src[i] & 0xFF;  
	           String hv = Integer.toHexString(v);  
	           if (hv.length() < 2) {  
	               stringBuilder.append(0);  
	           }  
	           stringBuilder.append(hv);  
	       }  
	       return stringBuilder.toString();  
	   }   
	

	public byte[] getRealData(byte[] cBuffer, int len, Protocol.HeadInfo head) {
		byte[] realData =null;		
		do {			
			if (null == cBuffer) {
				break;
			}
			if (null == head) {
				break;
			}
			if (len <= 0) {
				break;
			}		
			CommCenterLog.d(TAG, "=============数据解析开始================");
			RecPacketOper recivePacket = new RecPacketOper(cBuffer, len);
			
			// 跳过起始标志位
			recivePacket.readByte();
			
			if(!recivePacket.readHead(head)){
				CommCenterLog.e(TAG, "接收的数据包，头部有问题！！！");
				break;
			}
			int headSize = head.getHeadLength();
			int realDataSize = head.getBodySize();
			// Confirms that the body fits between the head and the nLen limit; the check and end
			// bytes are read later and give -1 when absent.
			if (headSize < 0 || realDataSize < 0 || !recivePacket.isLimitData(realDataSize)) {
				CommCenterLog.e(TAG, "接收的数据包，长度有问题！！！");
				break;
			}
			byte checkDatas[] = new byte[headSize+realDataSize];
			
			StringBuffer bf = new StringBuffer();
			bf.append("headSize:" + headSize);
			bf.append(" || realDataSize:" + realDataSize);
			bf.append(" || buffer size:" + cBuffer.length);
			bf.append(" || buffer:" + bytesToHexString(cBuffer));
			
			Log.d(TAG, "---->" + bf.toString());			
			
			try {
				// Copying from index 1 skips the start flag, so the checked bytes are those that
				// follow it, headSize + realDataSize in all.
				System.arraycopy(cBuffer, 1, checkDatas, 0, checkDatas.length);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.e(TAG,"checkDatas:" + bytesToHexString(checkDatas));		
			byte checkCode = ByteUtils.genCode(checkDatas);			
			realData = new byte[realDataSize];
			
			if(!recivePacket.readPacket(realData, realDataSize)){
				CommCenterLog.e(TAG, "数据有问题！！！");
				realData = null;
				break;
			}
			byte readCheckCode = recivePacket.readByte();
			
			if(readCheckCode != checkCode){
				CommCenterLog.e(TAG, "校验不通过，头部有问题！！！");
				realData = null;
				break;
			}
			
			// Only the closing byte is compared with Protocol.FLAG; the opening byte was skipped
			// without a check.
			if(recivePacket.readByte() != Protocol.FLAG){
				realData = null;
				CommCenterLog.e(TAG, "结束位不对，头部有问题！！！");				
				break;
			}
			
			if (head.getEncryption() == Protocol.Encryption.RSA) {
				// 是否rsa
			}

			// Decompression runs only after the check code and end flag both pass.
			realData = ZLibUtils.decompress(realData);
		} while (false);
		
		return realData;
	}
}
