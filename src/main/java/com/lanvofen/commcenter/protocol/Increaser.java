/*
 * Hands out 16-bit sequence numbers from two separate static counters, one for packet headers and
 * one for login bodies; each call returns the current value, then advances it.
 */
package com.lanvofen.commcenter.protocol;

public class Increaser {
	private static final int MAX_INCREASE = 65535;
	private static short increase_login = 0;
	private static short increase = 0;
	
	public static short increase() {
		short result;
		if (increase >= MAX_INCREASE) {
			result = 0;
		} else {
			result = increase;		
			increase++;
		}
		return result;
	}
	
	public static short increase_login() {
		short result;
		if (increase_login >= MAX_INCREASE) {
			result = 0;
		} else {
			result = increase_login;		
			increase_login++;
		}
		return result;
	}
	
	public static short getLastLoginIncrease() {
		// Gives the value the latest increase_login call returned, or -1 if none was made yet.
		return (short) (increase_login - 1);
	}
}
