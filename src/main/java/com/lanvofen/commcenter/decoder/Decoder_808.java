/*
 * Reassembles whole frames from a byte stream whose reads may split or join frames. decode copies
 * each read and passes it to relDecode. relDecode joins it onto the bytes held in mBuffer from
 * earlier reads and looks for a frame that runs from one Protocol.FLAG byte to the next and is
 * longer than 16 bytes. A frame it finds is unescaped through ByteUtils.descape and handed to the
 * OnLineManager, and the bytes after the frame are decoded again. mBuffer is the only state kept
 * between calls, and reset clears it.
 */
package com.lanvofen.commcenter.decoder;

import com.lanvofen.commcenter.dataOperator.RecPacketOper;
import com.lanvofen.commcenter.network.OnLineManager;
import com.lanvofen.commcenter.protocol.Protocol;
import com.lanvofen.commcenter.utils.ByteUtils;

public class Decoder_808 implements Decoder{

	  private byte[] mBuffer;
      private OnLineManager mClient;
	  private static final int MAX_BUFFER_SIZE = 10240;
	public Decoder_808(OnLineManager client){
		mClient = client;
	}
	
	@Override
	public void decode(byte[] data, int len) {
        // Only the first len bytes are copied, so stale bytes past len in a reused read buffer are
        // never parsed.
        byte[] srcBuffer = new byte[len];
        System.arraycopy(data, 0, srcBuffer, 0, len);
        relDecode(srcBuffer);
        
	}
	
	private void relDecode(byte[] _data) {
		 if(_data == null || _data.length <= 0) {
	            return;
	        }
	        
	        byte[] data = null;
	        
			 // The held bytes come first; when mBuffer is null, addAll returns a copy of the new
			 // data alone.
			 data = addAll(mBuffer, _data);
	        
	        if(data == null) {
	            return;
	        }
	        int len = data.length;
	        
	        // A frame is accepted only when it spans more than 16 bytes, so 16 bytes or fewer are
	        // all kept for the next read.
	        if (16 >= len) {
	            mBuffer = new byte[len];
	            System.arraycopy(data, 0, mBuffer, 0, len);
	            return;
	        }else{
	        	int startIndex = indexOf(data, 0, len, Protocol.FLAG);
	        	if (-1 == startIndex) {
		            mBuffer = new byte[len];
		            System.arraycopy(data, 0, mBuffer, 0, len);
		            return;
		        }else{
		        	
		        	// two adjacent flag bytes: the second one starts the packet
		        	if(startIndex + 1 < len && data[startIndex + 1] == Protocol.FLAG)
		        		startIndex++;
		        	int endIndex = indexOf(data, startIndex + 1, len, Protocol.FLAG);
		        	// The length counts both flags: flags at 3 and 25 give 23 bytes. When endIndex
		        	// is -1 the value means nothing, which is why the condition tests endIndex
		        	// first.
		        	int packetLen = endIndex - startIndex + 1;
		        	if(-1 != endIndex && packetLen > 16){
		        		mBuffer = null;// the held bytes are used up
		        		// The calls run in stream order: skip past the bytes before startIndex,
		        		// read packetLen bytes of frame, then read the differenceLen bytes after
		        		// endIndex.
		        		RecPacketOper oper = new RecPacketOper(data, len);
		        		if(startIndex > 0)
		        			oper.skip(startIndex);
		        		byte[] packetDatas = new byte[packetLen];
		        		oper.readPacket(packetDatas, packetLen);
		        		distribute(packetDatas);
		        		// With len 40 and endIndex 25, the 14 bytes that follow are decoded
		        		// recursively; mBuffer is already null, so they are not prefixed again.
		        		int differenceLen = len - (endIndex + 1);
		        		if(differenceLen > 0){
			        		byte[] differenceData = new byte[differenceLen];
			        		oper.readPacket(differenceData, differenceLen);
			        		relDecode(differenceData);
		        		}
		        	}else{
		        		// A frame without its end yet is held from its start flag for the next read.
		        		// Once the combined data passes MAX_BUFFER_SIZE (10240) bytes without a
		        		// usable frame, the held bytes are dropped.
		        		if(len > MAX_BUFFER_SIZE)
		        			mBuffer = null;
		        		else if(-1 == endIndex){
		        			// Bytes before the start flag are dropped; only the flag and what
		        			// follows are kept.
		        			mBuffer = new byte[len - startIndex];
		        			System.arraycopy(data, startIndex, mBuffer, 0, mBuffer.length);
		        		}
		        		return;
		        	}
		        }
	        	
	        }
	}
	
	private void distribute(byte[] packet) {
		if (packet != null) {
            if (mClient != null) {
            	mClient.onTransactData(
            			ByteUtils.descape(packet));
            }
        }
		
	}
	
	/**
	 * Returns the first position in [start, len) whose byte equals flag, or -1. Masking both sides
	 * with 0xff gives the same result as a plain byte compare.
	 */
	private int indexOf(byte[] data, int start, int len, byte flag) {
        int index = -1;
        
        for (int i = start; i < len; i++) {
            if ((data[i] & 0xff) == (flag & 0xff)) {
                index = i;
                break;
            }
        }
        
        return index;
    }
	
	/**
	 * Returns a new array holding array1 followed by array2. If either is null it returns a copy
	 * of the other, and if both are null it returns null.
	 */
	public static byte[] addAll(byte[] array1, byte[] array2) {
		if (array1 == null) {
            return clone(array2);
        } else if (array2 == null) {
            return clone(array1);
        }
        byte[] joinedArray = new byte[array1.length + array2.length];
		System.arraycopy(array1, 0, joinedArray, 0, array1.length);
		System.arraycopy(array2, 0, joinedArray, array1.length, array2.length);
        return joinedArray;
		}
	
    public static byte[] clone(byte[] array) {
		    if (array == null) {
		        return null;
		    }
		    return array.clone();
		}

	@Override
	public void reset() {
		  mBuffer = null;
	}
}
