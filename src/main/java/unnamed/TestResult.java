/*
 * Outcome codes for a self-test; TestWithDataTask takes one alongside the item.
 */
package unnamed;

public enum TestResult {
    SUCCESS,
    FAIL,
    CANCEL,
    TIMEOUT,
    NOT_DEFINE,
    INVESTIGATE
}
