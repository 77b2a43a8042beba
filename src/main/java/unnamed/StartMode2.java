package unnamed;

/**
 * Permissible modes for starting a card read
 */
public enum StartMode2 {

	/**
	 * Do not force online
	 */
	START,

	/**
	 * Force online
	 */
	START_WITH_FORCE_ONLINE
}
