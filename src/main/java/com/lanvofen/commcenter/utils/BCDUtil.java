/*
 * Digit strings to packed BCD bytes and back.
 */
package com.lanvofen.commcenter.utils;

/**
 * Packed BCD: two decimal digits per byte, high nibble first.
 */
public class BCDUtil {

	public static byte[] str2Bcd(String str) {
		// Odd lengths get a leading zero, e.g. "123" becomes "0123" and then the bytes 0x01 0x23.
		if (str.length() % 2 != 0) {
			str = "0" + str;
		}
		byte[] result = new byte[str.length() / 2];
		for (int i = 0; i < result.length; i++) {
			// A non-hex character gives -1 from Character.digit, which the mask turns into 0xf.
			int high = Character.digit(str.charAt(2 * i), 16) & 0x0f;
			int low = Character.digit(str.charAt(2 * i + 1), 16) & 0x0f;
			result[i] = (byte) ((high << 4) | low);
		}
		return result;
	}

	public static String bcd2Str(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0x0f, 16));
			sb.append(Character.forDigit(b & 0x0f, 16));
		}
		return sb.toString();
	}
}
