/*
 * Callback pair reporting whether an initialization succeeded or failed.
 */
package com.lanvofen.commcenter.iot;

public interface InitializeListener {
	void onInitializeSuccess();

	void onInitializeFailure();
}
