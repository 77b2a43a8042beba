package com.ralnenor.interfaces;

import com.ralnenor.models.Card;

/**
 * Follows the Bluetooth magstripe reader of a BluetoothReader: link, default settings and swipes.
 */
public interface CardFlightBluetoothHandler {
	void readerIsConnecting();

	void readerIsConnected();

	void readerIsDisconnected();

	void readerCardResponse(Card card);

	void deviceSwipeFailed();

	void deviceSwipeTimeout();

	void deviceNotSupported();

	void readerTimeout();

	void readerConnectionError();

	void deviceNotFound();

	void readerReset();
}
