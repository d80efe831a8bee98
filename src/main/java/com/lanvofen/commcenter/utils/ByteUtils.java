package com.lanvofen.commcenter.utils;

import java.io.ByteArrayOutputStream;

/**
 * Frame helpers: 0x7e/0x7d escaping, the XOR check code and big-endian conversions.
 */
public class ByteUtils {

	/** 0x7e becomes 0x7d 0x02 and 0x7d becomes 0x7d 0x01. */
	public static byte[] escape(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 8);
		for (byte b : data) {
			if (b == 0x7e) {
				out.write(0x7d);
				out.write(0x02);
			} else if (b == 0x7d) {
				out.write(0x7d);
				out.write(0x01);
			} else {
				out.write(b);
			}
		}
		return out.toByteArray();
	}

	/** Reverses escape; the 0x7e flags of a whole frame pass through unchanged. */
	public static byte[] descape(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
		for (int i = 0; i < data.length; i++) {
			byte b = data[i];
			if (b == 0x7d && i + 1 < data.length && (data[i + 1] == 0x01 || data[i + 1] == 0x02)) {
				out.write(data[i + 1] == 0x02 ? 0x7e : 0x7d);
				i++;
			} else {
				out.write(b);
			}
		}
		return out.toByteArray();
	}

	/** XOR of all bytes. */
	public static byte genCode(byte[] data) {
		byte code = 0;
		for (byte b : data) {
			code ^= b;
		}
		return code;
	}

	public static byte[] shortToByte(short value) {
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	/** Big-endian int of the first four bytes. */
	public static int bytesToInt(byte[] b) {
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}
}
