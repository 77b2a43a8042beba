package com.ralnenor.interfaces;

import com.ralnenor.models.CardFlightError;
import com.ralnenor.models.Charge;

/**
 * Receives the result of capturing an authorized charge.
 */
public interface CardFlightCaptureHandler {
	void captureSuccessful(Charge charge);

	void captureFailed(CardFlightError error);
}
