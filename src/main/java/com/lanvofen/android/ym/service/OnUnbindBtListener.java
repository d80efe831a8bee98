package com.lanvofen.android.ym.service;

/** Result of an unbind: 0 done, 1 refused, 2 reset failed, 3 not connected, 4 another device. */
public interface OnUnbindBtListener {
	void onResult(int code);
}
