package unnamed;

/**
 * Card swipe options
 */
public enum SwipeMode {
    /**
     * Magnetic swipe only
     */
    SWIPE,

    /**
     * EMV insertion only
     */
    INSERT,

    /**
     * Tap only
     */
    TAP,

    /**
     * Allows a user to swipe or insert a card
     */
    SWIPE_OR_INSERT
}
