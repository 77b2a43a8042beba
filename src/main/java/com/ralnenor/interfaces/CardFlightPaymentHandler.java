package com.ralnenor.interfaces;

import com.ralnenor.models.CardFlightError;
import com.ralnenor.models.Charge;

/**
 * Receives the result of a charge, refund or void.
 */
public interface CardFlightPaymentHandler {
	void transactionSuccessful(Charge charge);

	/**
	 * Compare a library error with the CardFlightError constants by identity.
	 */
	void transactionFailed(CardFlightError error);
}
