package com.ralnenor.interfaces;

/**
 * Receives the answer to a request made to the reader (reader info, CA public key list).
 */
public interface CardFlightReaderRequestHandler {
	void onRequestResult(String result);
}
