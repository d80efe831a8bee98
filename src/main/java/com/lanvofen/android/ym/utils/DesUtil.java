package com.lanvofen.android.ym.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES for the account and password kept in the settings (Base64 text).
 */
public class DesUtil {

	public static final String DES_KEY = "ymjjx_k1";

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static Cipher cipher(int mode, String key) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, factory.generateSecret(new DESKeySpec(key.getBytes(UTF8))));
		return cipher;
	}

	/** Returns the Base64 text of the encrypted value; null for null, and null when it cannot encrypt. */
	public static String encrypt(String data, String key) {
		if (data == null) {
			return null;
		}
		try {
			byte[] bytes = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(UTF8));
			return Base64.encodeToString(bytes, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Reverses encrypt; an empty text stays empty. */
	public static String decrypt(String data, String key) throws Exception {
		if (data == null || data.length() == 0) {
			return data;
		}
		byte[] bytes = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP));
		return new String(bytes, UTF8);
	}
}
