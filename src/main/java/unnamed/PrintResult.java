package unnamed;

/**
 * Print result codes
 */
public enum PrintResult {

	/**
	 * Print successful
	 */
	SUCCESS,

	/**
	 * Print failed - no paper
	 */
	NO_PAPER,

	/**
	 * Print failed - wrong command
	 */
	WRONG_CMD,

	/**
	 * Print failed - overheat
	 */
	OVERHEAT,

	/**
	 * Print failed - printer error
	 */
	PRINTER_ERROR
}
