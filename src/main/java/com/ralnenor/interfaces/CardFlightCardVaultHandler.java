package com.ralnenor.interfaces;

import com.ralnenor.models.CardFlightError;

/**
 * Receives the result of storing a card in the vault.
 */
public interface CardFlightCardVaultHandler {
	void vaultSuccess();

	void vaultFailed(CardFlightError error);
}
