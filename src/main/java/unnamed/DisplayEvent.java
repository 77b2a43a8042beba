package unnamed;

/**
 * Reader state changes the Walker controller reports to the Reader.
 */
public enum DisplayEvent {
    /**
     * Card insertion is the only state change this enum carries.
     */
    CARD_INSERTED
}
