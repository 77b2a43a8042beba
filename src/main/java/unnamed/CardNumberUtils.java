package unnamed;

import com.ralnenor.util.CardType;

/**
 * Helpers for card numbers as typed, spaces included.
 */
public final class CardNumberUtils {

    private CardNumberUtils() {
    }

    public static String removeSpaces(String number) {
        // Only spaces are removed; dashes and other separators stay. A null number throws.
        return number.replace(" ", "");
    }

    public static CardType getCardType(String number) {
        return CardType.fromNumber(removeSpaces(number));
    }
}
