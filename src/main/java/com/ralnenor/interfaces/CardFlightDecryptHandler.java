package com.ralnenor.interfaces;

import com.ralnenor.models.CardFlightError;

import java.util.HashMap;

/**
 * Receives the decrypted fields of a private-label card.
 */
public interface CardFlightDecryptHandler {
	/**
	 * A raw HashMap, so its key and value types are unchecked.
	 */
	void decryptSuccess(HashMap cardData);

	void decryptFailed(CardFlightError error);
}
