/*
 * Serializes values big-endian into a byte array that grows on demand, tracking the write position
 * in the inherited cursor. Every write first calls hasData, which enlarges the array when needed
 * and always reports room, so the space check itself never fails. getData returns the whole array,
 * including any unwritten tail beyond the cursor.
 */
package com.lanvofen.ym.bluetooth.dataoperate;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

public class SendPacketOper extends DataPacket {
	private int SN_MAX_BUFFERSIZE = 1024;
	private int m_nMaxPacketSize = 0;

	public SendPacketOper(int maxBufferSize) {
		SN_MAX_BUFFERSIZE = maxBufferSize;
		m_pData = new byte[SN_MAX_BUFFERSIZE];
		m_pCursor = 0;
		m_nMaxPacketSize = SN_MAX_BUFFERSIZE;
	}

	// 检查现有的空间,如果不够,就重新申请
	public boolean hasData(int len) {
		if (len <= m_nMaxPacketSize - m_pCursor) {

		} else {
			// Grows to exactly the needed size: with 3 bytes allocated, cursor 3 and len 8, dtlen
			// is 8 and the array becomes 11 bytes, keeping the old contents.
			int dtlen = len - m_nMaxPacketSize + m_pCursor;
			byte[] temp = m_pData;
			m_nMaxPacketSize += dtlen;
			m_pData = new byte[m_nMaxPacketSize];
			System.arraycopy(temp, 0, m_pData, 0, temp.length);

		}
		return true;
	}

	public int getSize() {
		return m_pCursor;
	}
	
	public boolean writeWchar (String wStr,int maxSize){
		boolean result = false;
		
		if (wStr != null) {// 外面保证不为空
    	
			byte[] data;
			try {
				data = wStr.getBytes("UTF-16LE");
				if (data == null) {
					return result;
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				return result;
			}
			int dataSize = data.length;
			// maxSize caps the bytes including the 2-byte terminator. "ab" encodes to 4 bytes and
			// writes prefix 3 (units with terminator), the 4 bytes and 00 00, 8 bytes in all,
			// which hasData(dataSize + 4) reserved.
			if(dataSize > (maxSize - 2)){
				dataSize = maxSize - 2;
			}
			if (hasData(dataSize + 4)) {
				write((short) ((dataSize + 2)/2));
				try {
					System.arraycopy(data, 0, m_pData, m_pCursor, dataSize);
				}catch (Exception e) {
					return result;
                }
				m_pCursor += dataSize;
				write((short) 0);
				result = true;
			}
    	
		}
		return result;
    }
	
	public boolean writeChar(String aStr,int maxSize){
		boolean result = false;
		
		if (aStr != null) {// 外面保证不为空
			byte[] data;
			try {
				data = aStr.getBytes("GBK");
				if (data == null) {
					return result;
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				return result;
			}
			int dataSize = data.length;
			// Same layout with 1-byte units: "abc" in GBK writes 00 04 61 62 63 00, and maxSize
			// caps the text plus the terminator.
			if(dataSize > (maxSize - 1)){
				dataSize = maxSize - 1;
			}
			if (hasData(dataSize + 3)) {
				write((short) (dataSize + 1));
				try {
					System.arraycopy(data, 0, m_pData, m_pCursor, dataSize);
				}catch (Exception e) {
					return result;
                }
				
				m_pCursor += dataSize;
				write((byte) 0);
				result = true;
			}
		}
		return result;
    }
	
	// write some data
	public boolean write(byte data) {
		boolean success = false;
		int len = 1;
		if (hasData(len)) {
			if (DataOperator.putByte(m_pData, m_pCursor, data)) {
				m_pCursor += len;
				success = true;
			}
		}
		return success;
	}

	public boolean write(short data) {
		boolean success = false;
		int len = 2;
		if (hasData(len)) {
			if (DataOperator.putShort(m_pData, m_pCursor, data)) {
				m_pCursor += len;
				success = true;
			}
		}
		return success;
	}

	public boolean write(int data) {
		boolean success = false;
		int len = 4;
		if (hasData(len)) {
			if (DataOperator.putInt(m_pData, m_pCursor, data)) {
				m_pCursor += len;
				success = true;
			}
		}
		return success;
	}

	public boolean write(long data) {
		boolean success = false;
		int len = 8;
		if (hasData(len)) {
			if (DataOperator.putLong(m_pData, m_pCursor, data)) {
				m_pCursor += len;
				success = true;
			}
		}
		return success;
	}

	public boolean write(float data) {
		boolean success = false;
		int len = 4;
		if (hasData(len)) {
			if (DataOperator.putFloat(m_pData, m_pCursor, data)) {
				m_pCursor += len;
				success = true;
			}
		}
		return success;
	}

	public boolean write(Calendar time) {
		boolean success = true;

		if (hasData(7)) {
			write((short) time.get(Calendar.YEAR));
			// Calendar months are 0-based, so one is added to store the 1-based month that
			// readTime expects.
			write((byte) (time.get(Calendar.MONTH) + 1));
			write((byte) time.get(Calendar.DAY_OF_MONTH));
			write((byte) time.get(Calendar.HOUR_OF_DAY));
			write((byte) time.get(Calendar.MINUTE));
			write((byte) time.get(Calendar.SECOND));
		} else {
			success = false;
		}

		return success;
	}

	// write packet data
	public boolean writePacket(byte[] data, int len) {
		boolean success = false;
		if (data != null) {
			if (hasData(len)) {
				try {
					// len is not checked against the size of data: copying more than data holds
					// fails and returns false with the cursor unchanged, though the array may
					// already have grown.
					System.arraycopy(data, 0, m_pData, m_pCursor, len);
				}catch (Exception e) {
					return success;
                }

				m_pCursor += len;
				success = true;
			}
		}
		return success;
	}

	/**
	 * 逐字节写入字节数组
	 * 
	 * @param data
	 * @return
	 */
	public boolean write(byte[] data) {
		// Reserves room for the whole array, so a buffer sized to the packet gets no trailing bytes.
		// Null data throws.
		int length = data.length;
		boolean success = true;
		if (hasData(length)) {
			for (int i = 0; i < data.length; i++) {
				write(data[i]);
			}
		} else {
			success = false;
		}

		return success;
	}

	public boolean write(String time) {
		boolean success = true;
		int year = 0;
		int month = 0;
		int day = 0;
		int hour = 0;
		int minute = 0;
		int second = 0;
		if (time != null) {
			// Expects year-month-day split on '-', with hour, minute and second left at 0; "7-8-9"
			// writes 00 07 08 09 00 00 00. Null time writes seven zero bytes. A non-numeric part
			// throws NumberFormatException, and fewer than three parts throw an index exception.
			String[] t = time.split("-");
			year = Integer.parseInt(t[0]);
			month = Integer.parseInt(t[1]);
			day = Integer.parseInt(t[2]);
		}

		if (hasData(7)) {
			write((short) year);
			write((byte) month);
			write((byte) day);
			write((byte) hour);
			write((byte) minute);
			write((byte) second);
		} else {
			success = false;
		}

		return success;
	}

}
