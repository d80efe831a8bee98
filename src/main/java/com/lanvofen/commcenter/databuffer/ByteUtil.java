/*
 * Static helpers for bit fields and big-endian bytes: printing or extracting a bit range of an
 * int, parsing a binary string, and converting a short or int to and from its two- or four-byte
 * big-endian form.
 */
package com.lanvofen.commcenter.databuffer;

import java.io.EOFException;

abstract public class ByteUtil {
	/**
	 * 从start位 到end位 （按照从右向左的顺序start位 和 end位包括自身）
	 * （这个位埋的顺序不是指一个字节从右 或者 从左算起，而是用&、|操作的顺序算的）
	 */
	public static String getBitArr(int b, int start, int end) {
		String r = "";
		// Walks from end down to start, so b = 6, start 0, end 2 gives "110".
		for (int i = end; i >= start; i--) {
			r += ((b >> i) & 1);
		}
		return r;
	}

	public static byte decodeBitArr(String e) {
		if (e == null) {
			return 0;
		}
		// A null string gives 0; a value above 255 keeps only its low byte.
		return (byte) Integer.parseInt(e, 2);
	}

	public static int readBits(int s, int start, int end) {
		int h = 0;
		// Builds a mask of bits start..end; s = 22 (10110), start 1, end 3 give mask 14, 22 & 14 =
		// 6, shifted right by 1 = 3.
		for (int i = start; i <= end; i++) {
			h += (1 << i);
		}
		return (s & h) >> start;
	}

	public static byte[] getBytes(short s) {
		return new byte[] { (byte) (s >> 8), (byte) (s >> 0) };
	}

	public static byte[] getBytes(int s) {
		return new byte[] { (byte) (s >> 24), (byte) (s >> 16),
				(byte) (s >> 8), (byte) (s >> 0) };
	}

	public static short bytesToShort(byte[] bs) throws EOFException {
		if (bs.length != 2) {
			// A wrong length returns -1, the same result as the bytes 0xFF 0xFF.
			return -1;
		}
		int ch1 = bs[0] & 0x000000FF;
		int ch2 = bs[1] & 0x000000FF;
		if ((ch1 | ch2) < 0)
			throw new EOFException();
		return (short) ((ch1 << 8) + (ch2 << 0));
	}

	public static int bytesToInt(byte[] bs) throws EOFException {
		if (bs.length != 4) {
			return -1;
		}
		int ch1 = bs[0] & 0x000000FF;
		int ch2 = bs[1] & 0x000000FF;
		int ch3 = bs[2] & 0x000000FF;
		int ch4 = bs[3] & 0x000000FF;
		if ((ch1 | ch2 | ch3 | ch4) < 0)
			throw new EOFException();
		return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
	}
}
