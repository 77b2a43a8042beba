package unnamed;

/**
 * Terminal key kinds: encryption, authentication and PIN.
 */
public enum KeyType {
    /**
     * Terminal encryption key
     */
    TEK,

    /**
     * Terminal authentication key
     */
    TAK,

    /**
     * Terminal personal identification number (PIN) key
     */
    TPK
}
