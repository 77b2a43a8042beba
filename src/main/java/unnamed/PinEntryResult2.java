package unnamed;

/**
 * PIN entry result codes
 */
public enum PinEntryResult2 {

	/**
	 * PIN entry successful
	 */
	ENTERED,

	/**
	 * PIN entry timed out
	 */
	TIMEOUT,

	/**
	 * PIN entry cancelled
	 */
	CANCEL,

	/**
	 * Wrong PIN length
	 */
	WRONG_LENGTH,

	/**
	 * PIN entry bypassed
	 */
	BYPASS
}
