/*
 * Builds an outgoing packet by appending big-endian numbers, length-prefixed strings, times, dates
 * and raw bytes at a cursor. The buffer grows on demand. Each write first calls hasData, which
 * enlarges the array to fit what is about to be written, and then advances the cursor; getSize
 * reports the bytes written so far. The string and time layouts match what RecPacketOper reads:
 * writeChar pairs with readSpecialStrA, writeWchar with readSpecialStrW and write(Calendar) with
 * readTime.
 */
package com.lanvofen.commcenter.dataOperator;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

public class SendPacketOper extends DataPacket {

	/**
	 * Starts with iSize bytes; m_nMaxPacketSize then tracks the array length as hasData grows it.
	 */
	public SendPacketOper(int iSize) {
		SN_MAX_BUFFERSIZE = iSize;
		mData = new byte[SN_MAX_BUFFERSIZE];
		mCursor = 0;
		this.m_nMaxPacketSize = SN_MAX_BUFFERSIZE;
	}

	/**
	 * Grows the array to exactly cursor + size and copies the old contents; for example capacity
	 * 1024, cursor 1020 and size 8 give dtlen 4 and a new capacity of 1028. It returns true in
	 * every case.
	 */
	public boolean hasData(int size) {
		if (size > (m_nMaxPacketSize - mCursor)) {
			int dtlen = size - m_nMaxPacketSize + mCursor;
			byte[] temp = mData;
			m_nMaxPacketSize += dtlen;
			mData = new byte[m_nMaxPacketSize];
			System.arraycopy(temp, 0, mData, 0, temp.length);
		}
		return true;
	}

	/**
	 * Bytes written so far, which can be less than the array's length.
	 */
	public int getSize() {
		return mCursor;
	}

	/**
	 * @param wStr
	 *            字符串内容
	 * @param maxSize
	 *            字符存入空间的最大字节数
	 */
	public boolean writeWchar(String wStr, int maxSize) {
		boolean bSuccess = false;
		do {
			if (null == wStr) {
				break;
			}

			byte[] data = null;

			try {
				data = wStr.getBytes("UTF-16LE");
				if (null == data) {
					break;
				}
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
				break;
			}
			int dataSize = data.length;
			// Truncates to maxSize - 2 bytes so the 2-byte terminator still fits; "ab" is 4 bytes
			// and is written as count 3, the 4 bytes, then two zero bytes.
			if (dataSize > maxSize - 2) {
				dataSize = maxSize - 2;
			}

			// 4 = the 2-byte character count plus the 2-byte terminator around the text.
			if (!hasData(dataSize + 4)) {
				break;
			}
			write((short) ((dataSize + 2) / 2));
			try {
				System.arraycopy(data, 0, mData, mCursor, dataSize);
			} catch (Exception e) {
				break;
			}
			mCursor += dataSize;
			write((short) 0);
			bSuccess = true;
		} while (false);
		return bSuccess;
	}

	/**
	 * @param aStr
	 *            字符串内容
	 * @param maxSize
	 *            字符存入的空间的最大字节数
	 */
	public boolean writeChar(String aStr, int maxSize) {

		boolean bSuccess = false;
		do {
			if (null == aStr) {
				break;
			}

			byte[] data = null;

			try {
				data = aStr.getBytes("GBK");
				if (null == data) {
					break;
				}
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
				break;
			}
			int dataSize = data.length;

			// Truncates to maxSize - 1 bytes to leave room for the \0; "abc" is 3 GBK bytes and is
			// written as length 4, the 3 bytes, then 0.
			if (dataSize > maxSize - 1) {
				dataSize = maxSize - 1;
			}

			// 3 = the 2-byte length plus the 1-byte terminator.
			if (!hasData(dataSize + 3)) {
				break;
			}
			write((short) (dataSize + 1));


			try {
				System.arraycopy(data, 0, mData, mCursor, dataSize);
			} catch (Exception e) {
				break;
			}
			mCursor += dataSize;
			write((byte) 0);
			bSuccess = true;
		} while (false);
		return bSuccess;
	}

	/**
	 * Stores the value through DataOperator_BigEndian and moves the cursor only when that store
	 * succeeds; the short, int, long and float overloads follow the same steps with 2, 4, 8 and 4
	 * bytes.
	 */
	public boolean write(byte data) {
		boolean bSuccess;
		int size = 1;
		do {
			if (!hasData(size)) {
				bSuccess = false;
				break;
			}
			if (!DataOperator_BigEndian.putByte(mData, mCursor, data)) {
				bSuccess = false;
				break;
			}
			mCursor += size;
			bSuccess = true;
		} while (false);

		return bSuccess;
	}

	public boolean write(short data) {
		boolean bSuccess;
		int size = 2;
		do {
			if (!hasData(size)) {
				bSuccess = false;
				break;
			}
			if (!DataOperator_BigEndian.putShort(mData, mCursor, data)) {
				bSuccess = false;
				break;
			}
			mCursor += size;
			bSuccess = true;
		} while (false);

		return bSuccess;
	}

	public boolean write(int data) {
		boolean bSuccess;
		int size = 4;
		do {
			if (!hasData(size)) {
				bSuccess = false;
				break;
			}
			if (!DataOperator_BigEndian.putInt(mData, mCursor, data)) {
				bSuccess = false;
				break;
			}
			mCursor += size;
			bSuccess = true;
		} while (false);

		return bSuccess;
	}

	public boolean write(long data) {
		boolean bSuccess;
		int size = 8;
		do {
			if (!hasData(size)) {
				bSuccess = false;
				break;
			}
			if (!DataOperator_BigEndian.putLong(mData, mCursor, data)) {
				bSuccess = false;
				break;
			}
			mCursor += size;
			bSuccess = true;
		} while (false);

		return bSuccess;
	}

	public boolean write(float data) {
		boolean bSuccess;
		int size = 4;
		do {
			if (!hasData(size)) {
				bSuccess = false;
				break;
			}
			if (!DataOperator_BigEndian.putFloat(mData, mCursor, data)) {
				bSuccess = false;
				break;
			}
			mCursor += size;
			bSuccess = true;
		} while (false);

		return bSuccess;
	}

	/**
	 * cal must not be null. The year keeps only the digits after its first two, and the month is
	 * stored 1-based, the reverse of readTime.
	 */
	public boolean write(Calendar cal) {
		boolean bSuccess = false;
		int nLen = 6;
		if (hasData(nLen)) {
			write(Byte.valueOf(String.valueOf(cal.get(Calendar.YEAR))
					.substring(2)).byteValue());
			write((byte) (cal.get(Calendar.MONTH) + 1));
			write((byte) cal.get(Calendar.DAY_OF_MONTH));
			write((byte) cal.get(Calendar.HOUR_OF_DAY));
			write((byte) cal.get(Calendar.MINUTE));
			write((byte) cal.get(Calendar.SECOND));
			bSuccess = true;
		}
		return bSuccess;
	}

	/**
	 * A count larger than pBuffer makes arraycopy throw after the buffer has already grown; the
	 * method then returns false with the cursor unchanged.
	 */
	public boolean writePacket(byte[] pBuffer, int nBufferSize) {
		boolean bSuccess = false;
		do {
			if (null == pBuffer) {
				break;
			}
			if (!hasData(nBufferSize)) {
				break;
			}

			try {
				System.arraycopy(pBuffer, 0, mData, mCursor, nBufferSize);
			} catch (Exception e) {
				break;
			}
			mCursor += nBufferSize;
			bSuccess = true;
		} while (false);
		return bSuccess;
	}

	/**
	 * bcd must not be null; its bytes are appended one at a time through write(byte).
	 */
	public boolean write(byte[] bcd) {
		boolean bSuccess;
		do {
			if (!hasData(bcd.length)) {
				bSuccess = false;
				break;
			}
			for (int i = 0; i < bcd.length; i++) {
				write(bcd[i]);
			}
			bSuccess = true;
		} while (false);
		return bSuccess;
	}

	/**
	 * Expects year-month-day with numeric parts and writes seven bytes: the year as a short, then
	 * month, day and three zero bytes. A null string writes zeros for all of them. Fewer than
	 * three parts throw ArrayIndexOutOfBoundsException, and non-numeric parts throw
	 * NumberFormatException.
	 */
	public boolean write(String szDate) {
		boolean bSuccess = false;
		String[] date;
		int nYear = 0;
		int nMonth = 0;
		int nDay = 0;
		if (null != szDate) {
			date = szDate.split("-");
			nYear = Integer.parseInt(date[0]);
			nMonth = Integer.parseInt(date[1]);
			nDay = Integer.parseInt(date[2]);
		}
		if (hasData(7)) {
			write((short) nYear);
			write((byte) nMonth);
			write((byte) nDay);
			write((byte) 0);
			write((byte) 0);
			write((byte) 0);
			bSuccess = true;
		}
		return bSuccess;
	}

	/**
	 * Initial capacity, replaced by the constructor's iSize.
	 */
	private int SN_MAX_BUFFERSIZE = 1024;
	/**
	 * Current array length, enlarged by hasData.
	 */
	private int m_nMaxPacketSize = 0;
	
}
