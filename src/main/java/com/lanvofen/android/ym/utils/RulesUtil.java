package com.lanvofen.android.ym.utils;

/**
 * Input rules of the account screens.
 */
public class RulesUtil {

	/** A password has 6 to 16 characters without spaces. */
	public static boolean checkedPassword(String password) {
		return password != null && password.matches("^\\S{6,16}$");
	}
}
