/*
 * Two constants naming device outcomes: phone not supported and interrupted.
 */
package unnamed;

public enum DeviceStatus {
    PHONE_NOT_SUPPORTED,
    INTERRUPTED
}
