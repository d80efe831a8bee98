/*
 * Connection states; isConnect requires C_STATE_BUSINESS for a live link.
 */
package com.lanvofen.commcenter.entity;

public class BaseDefine {
	public enum ConnectState {
		C_STATE_NONE, C_STATE_BUSINESS
	}
}
