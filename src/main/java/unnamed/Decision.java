package unnamed;

/**
 * Answer to the reader's refer request.
 */
public enum Decision {
    /**
     * A refer request gets one of these two answers; there is no third.
     */
    APPROVED,
    DECLINED
}
