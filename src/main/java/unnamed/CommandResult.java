package unnamed;

/**
 * Result of a contactless data exchange.
 */
public enum CommandResult {
    SUCCESS,
    NO_RESPONSE,
    /**
     * Kept apart from NO_RESPONSE: here the exchange was tried before the reader powered on.
     */
    NOT_YET_POWER_ON
}
