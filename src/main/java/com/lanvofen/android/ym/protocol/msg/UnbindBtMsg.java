package com.lanvofen.android.ym.protocol.msg;

import com.lanvofen.commcenter.protocol.ReciveMsg;

/** Remote unbind push of a Bluetooth device. */
public class UnbindBtMsg extends ReciveMsg {
	public String androidMacAddress;
	public String iosMacAddress;
	public String max;
	public String serialNumber;
}
