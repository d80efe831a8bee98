package com.lanvofen.commcenter.crossprocess;

/**
 * Socket errors: 251 logout, 254 closed by the server, 255 read, send or connect failure.
 */
public interface IErrorRespone {
	void onErrorRespone(int errorCode);
}
