package com.lanvofen.commcenter.dataOperator;

/**
 * Byte buffer with a cursor, base of SendPacketOper and RecPacketOper.
 */
public class DataPacket {
	protected byte[] mData = null;
	protected int mCursor = 0;

	/** The whole backing array. */
	public byte[] getData() {
		return mData;
	}
}
