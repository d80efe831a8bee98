/*
 * Builds the outgoing socket packets (login, logout, heartbeat, acks, data uploads) and decodes
 * received packets into messages.
 */
package com.lanvofen.commcenter.protocol;

import java.util.List;

public interface ProtocolInterface {
	byte[] makeLoginPacket();

	byte[] makeLogoutPacket();

	byte[] makeHeartbeatPacket();

	byte[] makeResponsePacket(short serialNumber, short cid, byte result);

	List<byte[]> makeDataPacket(List<ProtocolModel> models);

	List<ReciveMsg> decodeRecivePacket(byte[] data);
}
