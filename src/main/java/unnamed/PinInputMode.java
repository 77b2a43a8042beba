package unnamed;

/**
 * List of PIN input modes
 */
public enum PinInputMode {
    /**
     * PIN entered on the phone.
     */
    PHONE,

    /**
     * PIN entered on a keypad.
     */
    KEYPAD
}
