package unnamed;

/**
 * Result of starting an EMV transaction on the reader.
 */
public enum ActionResult {
    SUCCESS,
    FAIL
}
