/*
 * Outcomes of a PIN entry, from entered or bypassed to error cases.
 */
package unnamed;

public enum PinResult {
	ENTERED,
	BYPASS,
	CANCEL,
	TIMEOUT,
	KEY_ERROR,
	WRONG_PIN_LENGTH,
	INCORRECT_PIN,
	NO_PIN;


}
