package com.lanvofen.commcenter.network;

import com.lanvofen.commcenter.protocol.ProtocolInterface;
import com.lanvofen.commcenter.protocol.ReciveMsg;

import java.util.List;

/**
 * Gives the network center the protocol that acks and decodes pushes, and takes the decoded
 * messages.
 */
public interface ProtocolAdapter {
	ProtocolInterface getProtocol();

	void onReciveData(int nret, List<ReciveMsg> msgs);
}
