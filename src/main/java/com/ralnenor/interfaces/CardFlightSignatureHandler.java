package com.ralnenor.interfaces;

import com.ralnenor.models.CardFlightError;

/**
 * Receives the result of attaching a signature to a charge.
 */
public interface CardFlightSignatureHandler {
	void signatureSuccessful();

	void signatureFailed(CardFlightError error);
}
