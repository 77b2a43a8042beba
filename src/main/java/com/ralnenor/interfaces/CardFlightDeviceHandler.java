/*
 * Callbacks an app implements for reader events. Connection and card-read results pass a
 * CardFlightError next to the value, and EMV prompts arrive as CFEMVMessage constants whose
 * getMessage text can be shown to the user.
 */
package com.ralnenor.interfaces;

import com.ralnenor.models.Card;
import com.ralnenor.models.CardFlightError;
import com.ralnenor.models.CFEMVMessage;
import com.ralnenor.models.Charge;

import java.util.ArrayList;

/**
 * Follows an audio-jack card reader: connection, swipes and the EMV dialogue.
 */
public interface CardFlightDeviceHandler {
	void readerIsAttached();

	void readerIsConnected(boolean connected, CardFlightError error);

	void readerIsDisconnected();

	void readerCardResponse(Card card, CardFlightError error);

	void readerBatteryLow();

	void emvErrorResponse(CardFlightError error);

	void emvMessage(CFEMVMessage message);

	void emvAmountRequested();

	/**
	 * applications is a raw ArrayList, so its element type is not fixed here.
	 */
	void emvRequestApplicationSelection(ArrayList applications);

	void emvCardResponse(String last4, String cardType);

	void emvCardRemoved();

	void emvCardDipped();

	void emvTransactionResult(Charge charge, Boolean signatureRequired, CFEMVMessage message);
}
