package com.lanvofen.commcenter.decoder;

/**
 * Splits a received byte stream into frames.
 */
public interface Decoder {
	void decode(byte[] data, int len);

	void reset();
}
