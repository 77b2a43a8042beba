package unnamed;

/**
 * Supported padding types
 */
public enum PaddingType {
    /**
     * Pad with 0's as needed to fill a block
     */
    ZERO_PADDING,

    /**
     * Pad with the number of padded bytes as needed to fill a block
     */
    PKCS7
}
