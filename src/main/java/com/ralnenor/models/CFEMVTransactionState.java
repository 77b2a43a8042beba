package com.ralnenor.models;

/**
 * The state of one EMV transaction attempt.
 */
public enum CFEMVTransactionState
{
	NEW,
	WAITING_FOR_DIP,
	WAITING_FOR_SWIPE,
	FALLBACK,
	ERRORED_OUT,
	APPROVED,
	DECLINED,
	ICC_CARD_REMOVED
}
