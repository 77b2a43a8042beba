package unnamed;

/**
 * The side of the card that CardIcon shows: the brand (FRONT) or the CVC (BACK).
 */
public enum CardSide {
    FRONT,
    BACK
}
