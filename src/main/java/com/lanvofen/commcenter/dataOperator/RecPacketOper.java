/*
 * Reads a received byte array in order through a cursor that starts at zero and only moves
 * forward. It decodes big-endian numbers, length-prefixed GBK and UTF-16LE strings, a
 * \0-terminated UTF-8 string, a six-byte time and the packet head. Every read consumes its bytes,
 * so fields must be read in the exact order they were written, as readHead does for the head
 * fields. Most reads first ask isLimitData whether enough bytes remain before the nLen limit given
 * at construction. The numeric reads return -1 without moving the cursor when too few remain.
 */
package com.lanvofen.commcenter.dataOperator;

import com.lanvofen.commcenter.protocol.Protocol;
import com.lanvofen.commcenter.utils.BCDUtil;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

public class RecPacketOper
extends DataPacket
{

	/**
	 * Wraps the caller's array without copying it; nLen, not data.length, bounds isLimitData, so a
	 * buffer longer than the packet can be passed.
	 */
	public RecPacketOper(byte[] data, int nLen) {
		mData = data;
		mCursor = 0;
		mMaxPackSize = nLen;
	}

	/**
	 * True when len bytes remain between the cursor and the limit; for example limit 20 and cursor
	 * 18 allow len 2 but not 3.
	 */
	public boolean isLimitData(int len) {
		if (len > (mMaxPackSize - mCursor)) {
			return false;
		}
		return true;
	}
	public boolean readSpecialStrA(StringBuffer sz_string) {
		boolean bSuccess = false;
		
		do {
			if (null == sz_string) {
				break;
			}
			
			if (!isLimitData(2)) {
				break;
			}
			// The big-endian length counts the text bytes plus one \0 terminator, so 6 means five
			// bytes of text.
			short string_len = readShort();

			// A zero length gives an empty string, with only the two prefix bytes consumed.
			if (string_len == 0) {
				sz_string.delete(0, sz_string.length());
				sz_string.append(new String(""));
				bSuccess = true;
				break;
			}

			if (string_len - 1 < 0 || !isLimitData(string_len)) {// 预留\0的长度，所以-1，又避免负数长度
				break;
			}
			byte szTemp[] = new byte[string_len - 1];
			try {
				System.arraycopy(mData, mCursor, szTemp, 0, string_len - 1);
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			// Advancing by the full length also steps over the terminator that was not copied.
			mCursor += string_len;

			try {
				sz_string.delete(0, sz_string.length());
				sz_string.append(new String(szTemp, "GBK"));
				bSuccess = true;

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}		
		} while (false);
		return bSuccess;
	}
	
	public boolean readSpecialStrW(StringBuffer wszString) {
			boolean bSuccess = false;
			
			do {						
				if (null == wszString) {
					break;
				}				
				
				if (!isLimitData(2)) {
					break;
				}
				// 长度按字符计，每个字符两个字节，含结尾的\0
				short string_len = readShort();
				// With the count turned into bytes, 4 characters including the terminator give 8
				// bytes: 6 are decoded as three UTF-16LE characters and the last 2 are skipped.
				string_len *=2;
				if (string_len == 0) {					
					wszString.delete(0, wszString.length());
					wszString.append(new String(""));
					bSuccess = true;	
					break;
				}
				
				// Rejects negative lengths, which would otherwise give a negative array size
				// below.
				if (string_len - 2 < 0) {
					break;
				}
				
				if (!isLimitData(string_len)) {
					break;
				}
				byte szTemp[] = new byte[string_len-2];
				try {
				    System.arraycopy(mData, mCursor, szTemp, 0, string_len-2);
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}				
				mCursor += string_len;
				
				try {
					wszString.delete(0, wszString.length());
					wszString.append(new String(szTemp, "UTF-16LE"));
					bSuccess = true;
				} catch (UnsupportedEncodingException e) {						
					e.printStackTrace();
				}		
			}while (false);			
			return bSuccess;
		}
	
	/**
	 * There is no length prefix here. The text runs from the cursor to its \0 terminator, or to
	 * the limit when it has none, and is read as UTF-8; the \0 is skipped. The 2-byte check only
	 * ensures the data is not yet exhausted.
	 */
	public boolean readSpecialStrW_utf8(StringBuffer wszString) {
		boolean bSuccess = false;
		
		do {	
			if (null == wszString) {
				break;
			}
			if (!isLimitData(2)) {
				break;
			}
			
			int end = mCursor;
			while (end < mMaxPackSize && mData[end] != 0) {
				end++;
			}
			byte[] szTemp = new byte[end-mCursor];
			// For an empty string, readPacket returns false and leaves the cursor in place; szTemp
			// is then empty and decodes to "", and the step below still skips the \0.
			readPacket(szTemp, end-mCursor);
			if (end < mMaxPackSize) {
				mCursor++;
			}
			try {
				wszString.delete(0, wszString.length());
				wszString.append(new String(szTemp, "UTF-8"));
				bSuccess = true;
			} catch (UnsupportedEncodingException e) {						
				e.printStackTrace();
			}		
		}while (false);			
		return bSuccess;
	}
	/**
	 * A real 0xFF byte also reads as -1, so the value alone cannot tell it from a shortage.
	 */
	public byte readByte() {
		byte data = -1;
		do {
			int size = 1;

			if (!isLimitData(size)) {				
				break;
			}
			data = DataOperator_BigEndian.getByte(mData, mCursor);
			mCursor += size;
		} while (false);

		return data;
	}
	
	/**
	 * readShort, readInt, readLong and readFloat follow readByte's pattern with 2, 4, 8 and 4
	 * bytes, returning -1 when too few remain.
	 */
	public short readShort() {		
		short data = -1;
		do {
			int size = 2;
			if (!isLimitData(size)) {				
				break;
			}
			data = DataOperator_BigEndian.getShort(mData, mCursor);
			mCursor += size;
		}while (false);
		return data;
	}
	
	public int readInt() {		
		int data = -1;
		do {
			int size = 4;
			if (!isLimitData(size)) {				
				break;
			}
			data = DataOperator_BigEndian.getInt(mData, mCursor);
			mCursor += size;
		}while (false);
		return data;
	}
	
	public long readLong() {		
		long data = -1;
		do {
			int size = 8;
			if (!isLimitData(size)) {				
				break;
			}
			data = DataOperator_BigEndian.getLong(mData, mCursor);
			mCursor += size;
		}while (false);
		return data;
	}
	public float readFloat() {		
		float data = -1;
		do {
			int size = 4;
			if (!isLimitData(size)) {				
				break;
			}
			data = DataOperator_BigEndian.getFloat(mData, mCursor);
			mCursor += size;
		}while (false);
		return data;
	}
	
	/**
	 * The only bound checked is the array's own, through arraycopy's exception, not the nLen
	 * limit; a length of zero or less, or a failed copy, returns false with the cursor unchanged.
	 */
	public boolean readPacket(byte[] pPacket, int length)
	{
		boolean bSuccess = false;
		do
		{
			if (null == pPacket)
			{
				break;
			}
			if (length <= 0)
			{
				break;
			}
			try {
				System.arraycopy(mData, mCursor,pPacket, 0, length);
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			mCursor += length;
			bSuccess = true;
		}
		while (false);
		return bSuccess;
	}
	/**
	 * Reads six bytes: year, month, day, hour, minute, second. The year byte holds the last two
	 * digits, so the byte 24 sets year 2024.
	 */
	public boolean readTime(Calendar cal) {		
		
		boolean bSuccess = false;
		do
		{
			if (null == cal) {
				break;
			}
			int size = 6;
			// Checking all six bytes first means none of the readByte calls below can return the
			// -1 shortage value.
			if (!isLimitData(size)) {				
				break;
			}		
			// Only these six fields are set; milliseconds and any other fields keep whatever cal
			// already held.
			cal.set(Calendar.YEAR, 2000 + readByte());
			// The wire month is 1-based while Calendar.MONTH is 0-based.
			cal.set(Calendar.MONTH, readByte()-1);
			cal.set(Calendar.DAY_OF_MONTH, readByte());
			cal.set(Calendar.HOUR_OF_DAY, readByte());
			cal.set(Calendar.MINUTE, readByte());
			cal.set(Calendar.SECOND, readByte());		
			bSuccess = true;
		}while (false);
		return bSuccess;
	}
	
	public boolean readHead(Protocol.HeadInfo head){
		boolean bSuccess = false;
		do
		{
			if (null == head) {
				break;
			}
			// 16 = 2 (cid) + 2 (attribute) + 10 (BCD identity) + 2 (serial number); the optional
			// 4-byte option is not covered here, so readInt returns -1 if it is missing.
			int size = 16;
			if (!isLimitData(size)) {
				break;
			}
			head.cid = readShort();
			head.attribute = readShort();
			// 标识为BCD编码
			int identitySize = 10;
			byte bcd[] = new byte[identitySize];
			readPacket(bcd, identitySize);
			head.identity = BCDUtil.bcd2Str(bcd);
			head.serialNumber = readShort();
			if (head.needSub()) {
				head.option = readInt();
			}		
			bSuccess = true;
		}while (false);
		return bSuccess;
	}
	
	/**
	 * The temporary copy makes arraycopy throw when fewer than length bytes remain in the array,
	 * so an overrun returns false without moving the cursor.
	 */
	public boolean skip(int length)
	{
		boolean bSuccess = false;
		do
		{
			if (length <= 0)
			{
				break;
			}
			try {
				byte[] tempData = new byte[length];
				System.arraycopy(mData, mCursor,tempData, 0, length);
				mCursor += length;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			
			bSuccess = true;
		}
		while (false);
		return bSuccess;
	}

	/**
	 * The nLen given at construction; every isLimitData check measures against it rather than
	 * mData.length.
	 */
	private int mMaxPackSize = 0;
	
}
