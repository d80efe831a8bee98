package com.lanvofen.android.ym.protocol.msg;

import com.lanvofen.commcenter.protocol.ReciveMsg;

/** Forced offline push: the server's text. */
public class OfflineMsg extends ReciveMsg {
	public String content;
}
