/*
 * Encodes and decodes big-endian primitives at a given offset in a byte array for the packet
 * reader and writer. Puts return false and gets return -1 when an index falls outside the array,
 * printing the stack trace instead of throwing.
 */
package com.lanvofen.ym.bluetooth.dataoperate;

public class DataOperator {
	public final static long ERROR = -1;
	public DataOperator() {
		
	}
	public static boolean putByte(byte[] buffer, int pos, byte b) {
		boolean is = false;
		try {
			buffer[pos] = b;
			is = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return is;
	}
	public static byte getByte(byte[] buffer, int pos) {
		byte b = (byte) ERROR;
		try {
			b = buffer[pos];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return  b;
	}
	public static boolean putShort(byte[] buffer, int pos, short s) {
		boolean is = false;
		try {
			// Most significant byte first: 0x1234 stores 12 at pos and 34 at pos+1.
			buffer[pos+0] = (byte) (s >> 8);
			buffer[pos+1] = (byte) (s >> 0);
			is = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
		
	}
	public static short getShort(byte[] buffer, int pos) {
		short s = (short) ERROR;
		try {
			// Masking with 0xFF stops sign extension, since byte 0x80 would otherwise become
			// 0xFFFFFF80 before the shift. Bytes FF FF decode to -1, the same value returned on
			// failure.
			s = (short)(((buffer[pos+0] & 0xFF) << 8) | ((buffer[pos+1] & 0xFF) << 0));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return s;
		
	}
	public static boolean putInt(byte[] buffer, int pos, int i) {
		boolean is = false;
		try {
			// If only part of the range fits, the leading bytes are already written when the
			// exception stops the rest, so false can come with a partial write.
			buffer[pos+0] = (byte) (i >> 24);
			buffer[pos+1] = (byte) (i >> 16);
			buffer[pos+2] = (byte) (i >> 8);
			buffer[pos+3] = (byte) (i >> 0);
			is = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return is;
		
	}
	public static int getInt(byte[] buffer, int pos) {
		int value = (int) ERROR;
		try {
			value = ((buffer[pos+0] & 0xFF) << 24) | 
			                ((buffer[pos+1] & 0xFF) << 16) |
			                ((buffer[pos+2] & 0xFF) << 8) |
			                ((buffer[pos+3] & 0xFF) << 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return  value;
		
	}
	public static boolean putLong(byte[] buffer, int pos, long l) {
		boolean is = false;
		try {
			buffer[pos+0] = (byte) (l >> 56);
			buffer[pos+1] = (byte) (l >> 48);
			buffer[pos+2] = (byte) (l >> 40);
			buffer[pos+3] = (byte) (l >> 32);
			buffer[pos+4] = (byte) (l >> 24);
			buffer[pos+5] = (byte) (l >> 16);
			buffer[pos+6] = (byte) (l >> 8);
			buffer[pos+7] = (byte) (l >> 0);
			is = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return is;
		
	}
	public static long getLong(byte[] buffer, int pos) {
		long l = ERROR;
		try {
			// Each byte is widened to long before shifting; an int shift by 56 would wrap to a
			// shift by 24.
			l = (((long)(buffer[pos+0] & 0xFF)) << 56) 
			|
			(((long)(buffer[pos+1] & 0xFF)) << 48) 
			|
			(((long)(buffer[pos+2] & 0xFF)) << 40) 
			|
			(((long)(buffer[pos+3] & 0xFF)) << 32) 
			|
			(((long)(buffer[pos+4] & 0xFF)) << 24) 
			|
			(((long)(buffer[pos+5] & 0xFF)) << 16) 
			|
			(((long)(buffer[pos+6] & 0xFF)) << 8) 
			|
			(((long)(buffer[pos+7] & 0xFF)) << 0);

			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return l;
		
		
	}
	
	public static boolean putFloat(byte[] buffer, int pos, float f) {
		boolean is = false;
		try {
			if (null != buffer) {
				// Raw bits keep NaN payloads as they are and reuse the byte order of putInt.
				int bits = Float.floatToRawIntBits(f);
				is = DataOperator.putInt(buffer, pos, bits);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return is;
	}
	
	public static float getFloat(byte[] buffer, int pos) {
		// -1.0 is returned for a null buffer; an out-of-range position instead decodes the -1 from
		// getInt, whose bits are a NaN.
		float f = (float) -1.0;
		try {
			if (null != buffer) {
				int bits = DataOperator.getInt(buffer, pos);
				f = Float.intBitsToFloat(bits);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return f;
	}
	
}
