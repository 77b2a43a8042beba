/*
 * Two start modes: plain start, or start with force online.
 */
package unnamed;

public enum StartMode {
    START,
    START_WITH_FORCE_ONLINE
}
