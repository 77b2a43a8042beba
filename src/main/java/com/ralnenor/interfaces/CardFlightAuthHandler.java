package com.ralnenor.interfaces;

import com.ralnenor.models.CardFlightError;
import com.ralnenor.models.Charge;

/**
 * Receives the result of an authorization.
 */
public interface CardFlightAuthHandler {
	/**
	 * The charge is the one passed back for this authorization.
	 */
	void authValid(Charge charge);

	/**
	 * Compare a library error with the CardFlightError constants by identity.
	 */
	void authFailed(CardFlightError error);
}
