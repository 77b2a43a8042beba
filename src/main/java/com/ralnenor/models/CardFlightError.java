/*
 * Pairs an immutable message with an int code, and toString joins them for logs. The preset codes
 * fall in three bands: 100 to 110 for setup and request checks, 200 to 207 for reader, swipe and
 * dip problems, and 500 for a bad server reply.
 */
package com.ralnenor.models;

/**
 * An error reported to the app: a message and a code. The library's own errors are the shared
 * instances below, compared by identity; errors from the gateway carry its message and status.
 */
public class CardFlightError
{
	/**
	 * Identity comparison works only against these shared instances: equals is not overridden, so
	 * a new CardFlightError with the same message and code is a different, unequal object.
	 */
	public static final CardFlightError API_KEY_NOT_SET = new CardFlightError("API key not set", 100);
	public static final CardFlightError ACCOUNT_TOKEN_NOT_SET = new CardFlightError("Account token not set", 101);
	public static final CardFlightError AMOUNT_NOT_INCLUDED = new CardFlightError("Amount not included", 102);
	public static final CardFlightError TRANSACTION_AMOUNT_CANNOT_BE_ZERO = new CardFlightError("Transaction amount cannot be zero", 103);
	public static final CardFlightError NO_INTERNET_CONNECTION = new CardFlightError("No internet connection", 104);
	public static final CardFlightError CARD_NUMBER_NOT_VALID = new CardFlightError("Card number not valid", 105);
	public static final CardFlightError CHARGE_NOT_CAPTURED = new CardFlightError("Charge not captured", 106);
	public static final CardFlightError CHARGE_TOKEN_MISSING = new CardFlightError("Charge token missing", 107);
	public static final CardFlightError TRANSACTION_ERROR = new CardFlightError("Transaction error", 108);
	public static final CardFlightError UNKNOWN_ERROR = new CardFlightError("Unknown error", 109);
	public static final CardFlightError COMMUNCATION_ERROR = new CardFlightError("Communication error", 110);
	/**
	 * Listed among the 100-band errors but given code 500, so code order differs from declaration
	 * order.
	 */
	public static final CardFlightError BAD_RESPONSE_FROM_SERVER = new CardFlightError("Bad response from server", 500);
	public static final CardFlightError SWIPE_ERROR = new CardFlightError("Swipe error", 200);
	public static final CardFlightError SWIPE_TIMEOUT = new CardFlightError("Swipe timeout", 201);
	public static final CardFlightError SWIPE_INVALID = new CardFlightError("Swipe invalid", 202);
	public static final CardFlightError DEVICE_NOT_SUPPORTED = new CardFlightError("Device not supported", 203);
	public static final CardFlightError DEVICE_TIMEOUT = new CardFlightError("Device timeout", 204);
	public static final CardFlightError READER_BUSY = new CardFlightError("Reader busy", 205);
	public static final CardFlightError DIP_NOT_SUPPORTED = new CardFlightError("Dip not supported", 206);
	public static final CardFlightError EMV_READER_NOT_CONNECTED = new CardFlightError("EMV reader not connected", 207);

	private final String message;
	private final int code;

	/**
	 * Nothing is checked: a null message is kept, and toString then prints it, e.g. new
	 * CardFlightError(null, 1) gives "CardFlightError(1): null".
	 */
	public CardFlightError(String message, int code)
	{
		this.message = message;
		this.code = code;
	}

	public String getMessage()
	{
		return this.message;
	}

	public int getCode()
	{
		return this.code;
	}

	@Override
	public String toString()
	{
		// E.g. SWIPE_TIMEOUT prints as "CardFlightError(201): Swipe timeout".
		return "CardFlightError(" + this.code + "): " + this.message;
	}
}
