/*
 * Enumerates error codes passed to error callbacks, such as DEVICE_BUSY from PacketWriteTask when
 * a frame cannot be sent. Four constants are marked deprecated but remain declared, so the
 * ordinals of later constants are unaffected.
 */
package unnamed;

public enum ErrorCode2 {
    UNKNOWN,
    CMD_NOT_AVAILABLE,
    TIMEOUT,
    @Deprecated
    DEVICE_RESET,
    DEVICE_BUSY,
    INPUT_OUT_OF_RANGE,
    INPUT_INVALID_FORMAT,
    INPUT_ZERO_VALUES,
    INPUT_INVALID,
    CASHBACK_NOT_SUPPORTED,
    CRC_ERROR,
    COMM_ERROR,
    FAIL_TO_START_BTV2,
    @Deprecated
    FAIL_TO_START_BTV4,
    FAIL_TO_START_AUDIO,
    INVALID_FUNCTION_IN_CURRENT_MODE,
    COMM_LINK_UNINITIALIZED,
    BTV2_ALREADY_STARTED,
    @Deprecated
    BTV4_ALREADY_STARTED,
    @Deprecated
    BTV4_NOT_SUPPORTED,
    FAIL_TO_START_SERIAL
}
