/*
 * Each constant is bound to one fixed display string through its constructor, and getMessage reads
 * it back.
 */
package com.ralnenor.models;

/**
 * A prompt or result of an EMV transaction, with the text an app can show for it.
 */
public enum CFEMVMessage
{
	AMOUNT_OK("Amount OK"),
	APPLICATION_BLOCKED("Application blocked"),
	APPROVED("Approved"),
	CALL_BANK("Call bank"),
	CAPK_FAIL("CA public key failure"),
	CARD_BLOCKED("Card blocked"),
	CARD_ERROR("Card error"),
	CARD_NOT_SUPPORTED("Card not supported"),
	CONDITIONS_NOT_SATISFIED("Conditions not satisfied"),
	DECLINED("Declined"),
	DEVICE_ERROR("Device error"),
	ENTER_AMOUNT("Enter amount"),
	ENTER_PIN("Enter PIN"),
	ICC_CARD_REMOVED("Card removed"),
	INCORRECT_PIN("Incorrect PIN"),
	INSERT_CARD("Insert card"),
	INVALID_ICC_DATA("Invalid card data"),
	MISSING_DATA("Missing data"),
	NOT_ACCEPTED("Not accepted"),
	NO_EMV_APP("No EMV application"),
	ONLINE_REQUIRED("Online required"),
	PIN_OK("PIN OK"),
	PLEASE_WAIT("Please wait"),
	PRESENT_ONLY_ONE_CARD("Present only one card"),
	PROCESSING("Processing"),
	PROCESSING_ERROR("Processing error"),
	TERMINATED("Terminated"),
	TRANSACTION_CANCELLED("Transaction cancelled"),
	TRY_AGAIN("Try again"),
	/**
	 * Differs from TRY_AGAIN only in its text, which asks for the card to be inserted again.
	 */
	TRY_DIP_AGAIN("Try inserting the card again"),
	UNKNOWN("Unknown"),
	USE_CHIP_READER("Use chip reader"),
	USE_MAG_READER("Use magstripe reader"),
	WELCOME("Welcome");

	/**
	 * Final and set only in the constructor, so a constant's text cannot change at run time.
	 */
	private final String message;

	CFEMVMessage(String message)
	{
		this.message = message;
	}

	/**
	 * Returns the display text, e.g. ICC_CARD_REMOVED gives "Card removed"; name() still gives the
	 * identifier.
	 */
	public String getMessage()
	{
		return this.message;
	}
}
