/*
 * Three support levels: unsupported, supported, or maybe supported.
 */
package unnamed;

public enum DeviceSupport {
    UNSUPPORTED,
    SUPPORTED,
    MAYBE_SUPPORTED,
}
