/*
 * Reads big-endian values in sequence from a received byte array, advancing a cursor bounded by
 * the nSize given at construction. Fixed-size reads check the bound first and return -1 without
 * moving the cursor when too few bytes remain. Length-prefixed strings and seven-byte times use
 * the same formats SendPacketOper writes.
 */
package com.lanvofen.ym.bluetooth.dataoperate;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

public class RecPacketOper extends DataPacket {
	private int m_nMaxPacketSize = 0;

	public RecPacketOper(byte[] data, int nSize) {
		m_pData = data;
		m_pCursor = 0;
		m_nMaxPacketSize = nSize;
	}

	// 检查现有的空间
	public boolean hasData(int len) {
		return len <= m_nMaxPacketSize - m_pCursor;
	}
	
	public int getSize() {
        return m_pCursor;
	}
	
	public boolean readSpecialStrA(StringBuffer outData){
		boolean result = false;
		
		if (outData != null) {// 外面保证不为空
			if (hasData(2)) {
                // The 2-byte prefix counts text bytes plus one terminator: prefix 4 over 61 62 63
                // 00 yields "abc" and moves the cursor 2 + 4 bytes. A negative prefix fails after
                // consuming only the prefix.
                short lenSize = readShort();
                if (lenSize == 0){
                	outData.delete(0, outData.length());
                	outData.append(new String(""));
                	result = true;
                }else if(lenSize - 1 >= 0){
                	if(hasData(lenSize)){
    					byte[] textBytes = new byte[lenSize - 1];
    					try {
    						System.arraycopy(m_pData, m_pCursor, textBytes, 0, lenSize - 1);
                        }
                        catch (Exception e) {
                        	e.printStackTrace();
                        	return result;
                        }
    					m_pCursor += lenSize;
    					try {
    						outData.delete(0, outData.length());
    						outData.append(new String(textBytes,"GBK"));
    						result = true;
                        } catch (UnsupportedEncodingException e) {
                        	e.printStackTrace();
                        }
                	}
                }
			}
		}
		return result;
	}
	
	public boolean readSpecialStrW(StringBuffer outData){		
		boolean result = false;
		
		if (outData != null) {// 外面保证不为空
			if (hasData(2)) {
				short lenSize = readShort();
				// The prefix counts UTF-16 units including a terminator, so it is doubled into
				// bytes: prefix 3 covers 6 bytes, 4 of text (two chars) and a 2-byte zero.
				lenSize *= 2;
				if (lenSize == 0){
                	outData.delete(0, outData.length());
                	outData.append(new String(""));
                	result = true;
                }else if((lenSize - 2) >= 0){
                	if (hasData(lenSize)){
						byte[] textBytes = new byte[lenSize - 2];
						try {
							System.arraycopy(m_pData, m_pCursor, textBytes, 0, lenSize - 2);
	                    }
	                    catch (Exception e) {
	                    	e.printStackTrace();
	                    	return result;
	                    }
						m_pCursor += lenSize;
						try 
						{
							outData.delete(0, outData.length());
							outData.append(new String(textBytes,"UTF-16LE"));
							result = true;
		                }
						catch (UnsupportedEncodingException e)
						{
		                	e.printStackTrace();
		                }
                	}
                }
			}
		}
		return result;
	}
	
	// read some data
	public byte readByte() {
		byte data = -1;
		int len = 1;
		if (hasData(len)) {
			data = DataOperator.getByte(m_pData, m_pCursor);
			// The cursor moves only after a passed bounds check, so a failed read leaves the
			// position unchanged.
			m_pCursor += len;
		}
		return data;
	}

	public short readShort() {
		short data = -1;
		int len = 2;
		if (hasData(len)) {
			data = DataOperator.getShort(m_pData, m_pCursor);
			m_pCursor += len;
		}
		return data;

	}

	public int readInt() {
		int data = -1;
		int len = 4;
		if (hasData(len)) {
			data = DataOperator.getInt(m_pData, m_pCursor);
			m_pCursor += len;
		}
		return data;

	}

	public long readLong() {
		long data = -1;
		int len = 8;
		if (hasData(len)) {
			data = DataOperator.getLong(m_pData, m_pCursor);
			m_pCursor += len;
		}
		return data;

	}

	public float readFloat() {
		float data = (float) -1.0;
		int len = 4;
		if (hasData(len)) {
			data = DataOperator.getFloat(m_pData, m_pCursor);
			m_pCursor += len;
		}
		return data;

	}

	// get packet data
	public boolean readPacket(byte[] buffer, int len) {
		boolean success = false;
		if (buffer != null && len > 0) {

			try {
				// No hasData check here: the copy is bounded by the real array lengths, and on
				// failure the exception is caught and the cursor stays where it was.
				System.arraycopy(m_pData, m_pCursor, buffer, 0, len);
				m_pCursor += len;
				success = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return success;
	}

	public boolean readTime(Calendar time) {
		boolean success = false;
		if (time != null) {
			if (hasData(7)) {
				
				time.set(Calendar.YEAR, readShort());
				// Month is stored 1-based on the wire and converted to the 0-based Calendar month;
				// the seven bytes are year (2), month, day, hour, minute and second.
				time.set(Calendar.MONTH, readByte() - 1);
				time.set(Calendar.DAY_OF_MONTH, readByte());
				time.set(Calendar.HOUR_OF_DAY, readByte());
				time.set(Calendar.MINUTE, readByte());
				time.set(Calendar.SECOND, readByte());
				
				success = true;
			}
		}

		return success;

	}
}
