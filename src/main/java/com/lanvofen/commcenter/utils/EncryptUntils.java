package com.lanvofen.commcenter.utils;

/**
 * TEA encryption of packets with the key set by setTeaKey (KeyManager does the cipher).
 */
public class EncryptUntils {
	private static byte[] sTeaKey;

	public static void setTeaKey(byte[] key) {
		sTeaKey = key;
	}

	/** Encrypts src into dest and returns the encrypted length; throws without a key. */
	public static int encrypt(byte[] src, byte[] dest) throws Exception {
		if (sTeaKey == null) {
			throw new IllegalStateException("no tea key");
		}
		byte[] out = KeyManager.xEncryptWithKey(src, sTeaKey);
		System.arraycopy(out, 0, dest, 0, out.length);
		return out.length;
	}
}
