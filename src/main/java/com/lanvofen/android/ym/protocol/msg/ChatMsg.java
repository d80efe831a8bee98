package com.lanvofen.android.ym.protocol.msg;

import com.lanvofen.commcenter.protocol.ReciveMsg;

/** Chat or notice push: 1 single chat, 2 team chat, 3 rescue due, 4 maintenance, 5 insurance due. */
public class ChatMsg extends ReciveMsg {
	public int chatType;
	public String id;
	public String chatTag;
}
