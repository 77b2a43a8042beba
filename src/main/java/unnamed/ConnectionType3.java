/*
 * Three connection kinds, NONE, AUDIO and USB, with no data or behavior of their own.
 */
package unnamed;

public enum ConnectionType3 {
    NONE,

    AUDIO,

    USB
}
