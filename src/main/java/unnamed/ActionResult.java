package unnamed;

/**
 * Result of starting an EMV transaction on the audio reader.
 */
public enum ActionResult {
    SUCCESS,
    FAIL
}
