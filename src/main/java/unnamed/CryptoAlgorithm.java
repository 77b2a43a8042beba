package unnamed;

/**
 * Supported encryption algorithms
 */
public enum CryptoAlgorithm {
    /**
     * Triple DES electronic code book
     */
    TDES_ECB,

    /**
     * Triple DES cipher block chaining
     */
    TDES_CBC,

    /**
     * AES with Electronic Code Book chaining mode
     */
    AES_ECB,

    /**
     * AES with Cipher-Block-Chaining chaining mode
     */
    AES_CBC,

    /**
     * MAC ANSI X9.9 algorithm
     */
    MAC_ANSI_X9_9,

    /**
     * MAC ANSI X9.19 algorithm
     */
    MAC_ANSI_X9_19,

    /**
     * These two MAC methods are listed after the ANSI MAC algorithms.
     */
    MAC_METHOD_1,

    MAC_METHOD_2
}
