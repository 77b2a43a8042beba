package com.ralnenor.interfaces;

/**
 * Follows the auto-configuration of the audio link.
 */
public interface CardFlightAutoConfigHandler {
	void autoConfigProgressUpdate(int progress);

	void autoConfigFinished();

	void autoConfigFailed();
}
