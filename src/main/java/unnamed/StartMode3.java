/*
 * Declares two start modes, START and START_WITH_FORCE_ONLINE.
 */
package unnamed;

public enum StartMode3 {
    START, START_WITH_FORCE_ONLINE
}
