package unnamed;

/**
 * Permissible error inputs
 */
public enum DeviceErrorType {
    /**
     * Device type not supported
     */
    PHONE_NOT_SUPPORTED,

    /**
     * Method or task was interrupted during execution
     */
    INTERRUPTED
}
