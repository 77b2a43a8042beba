/*
 * Names the possible outcomes of a card read attempt.
 */
package unnamed;

public enum CardReadStatus {
   NONE,
   ICC,
   NOT_ICC,
   BAD_SWIPE,
   MCR,
   MAG_HEAD_FAIL,
   NO_RESPONSE,
   TRACK2_ONLY,
   NFC_TRACK2,
   USE_ICC_CARD,
   TAP_CARD_DETECTED
}
