/*
 * Enumerates card read outcomes; TRACK2_ONLY is marked deprecated but still declared.
 */
package unnamed;

public enum CardReadResult {
    NONE,
    ICC,
    NOT_ICC,
    BAD_SWIPE,
    MCR,
    MAG_HEAD_FAIL,
    NO_RESPONSE,
    @Deprecated
    TRACK2_ONLY,
    USE_ICC_CARD,
    TAP_CARD_DETECTED,
    KEY_ERROR
}
