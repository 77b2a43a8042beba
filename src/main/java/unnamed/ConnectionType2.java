package unnamed;

/**
 *
 * Supported connnections types
 *
 */

public enum ConnectionType2 {
    /**
     * Not connected
     */
    NONE,

    /**
     * Audio connection
     */
    AUDIO,

    /**
     * Bluetooth 2 connection
     */
    BLUETOOTH_2,

    /**
     * Bluetooth 4 connection
     */
    BLUETOOTH_4,

    /**
     * Serial connection
     */
    SERIAL,

    /**
     * USB connection
     */
    USB
}
