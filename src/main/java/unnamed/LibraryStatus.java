package unnamed;

/**
 * Device status specific to library initialization
 */
public enum LibraryStatus {
    /**
     * Initialization successful
     */
    OK,

    /**
     * POS library error
     */
    POS_LIB_ERROR,

    /**
     * POS library not found
     */
    POS_LIB_NOT_FOUND,

    /**
     * Serial port library error
     */
    SERIAL_PORT_LIB_ERROR,

    /**
     * Serial port library not found
     */
    SERIAL_PORT_LIB_NOT_FOUND
}
