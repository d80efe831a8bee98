package com.lanvofen.commcenter.service;

import com.lanvofen.commcenter.protocol.ReciveMsg;

import java.util.List;

/**
 * Receives the messages the server pushes.
 */
public interface ResultListener {
	void onResultSuccess(List<ReciveMsg> data);

	void onResultFeilad(String errorInfo);
}
