/*
 * Holds the byte array and cursor shared by the send and receive packet classes; getSize returns 0
 * unless a subclass overrides it.
 */
package com.lanvofen.ym.bluetooth.dataoperate;

class DataPacket {
	protected byte[] m_pData = null;
	protected int m_pCursor = 0;

	public int getSize() {
		return 0;
	}

	public byte[] getData() {
		return m_pData;
	}

	public int getCursor() {
		return m_pCursor;
	}

	public int setCursor(int pos) {
		m_pCursor = pos;
		return m_pCursor;
	}

	public void reset() {
		m_pCursor = 0;
	}
}
