package com.ralnenor.interfaces;

import com.ralnenor.models.CardFlightError;

/**
 * Receives the gateway's token for a card.
 */
public interface CardFlightTokenizationHandler {
	void tokenizationSuccessful(String token);

	void tokenizationFailed(CardFlightError error);
}
