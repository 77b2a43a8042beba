/*
 * Card detection outcomes that the listener's card callbacks pair with a table or string.
 */
package unnamed;

public enum CardEvent {
		NO_CARD,
		ICC,
		NOT_ICC,
		BAD_SWIPE,
		MCR,
		MAG_HEAD_FAIL,
		TAP_CARD_DETECTED,
		USE_ICC_CARD,
		KEY_ERROR,
}
