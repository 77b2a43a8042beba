package com.ralnenor.util;

/**
 * Card brands, found from a card number (or its first digits) or from the name that getName gives.
 */
public enum CardType {
    VISA("Visa", "VI"),
    AMERICAN_EXPRESS("American Express", "AX"),
    DISCOVER("Discover", "DS"),
    MASTERCARD("MasterCard", "MC"),
    UNKNOWN_CARD("Unknown", "UN");

    private final String name;
    private final String abbreviation;

    CardType(String name, String abbreviation) {
        this.name = name;
        this.abbreviation = abbreviation;
    }

    public String getName() {
        return this.name;
    }

    public String getAbbreviation() {
        return this.abbreviation;
    }

    /**
     * The brand whose name is the given text, or UNKNOWN_CARD.
     */
    public static CardType fromName(String name) {
        // Exact, case-sensitive match on getName text; null matches nothing and gives
        // UNKNOWN_CARD.
        for (CardType type : values()) {
            if (type.name.equals(name)) {
                return type;
            }
        }
        return UNKNOWN_CARD;
    }

    /**
     * The brand of a card number or of its first digits (four are enough); spaces and other
     * non-digits are ignored. Unknown or empty input gives UNKNOWN_CARD.
     */
    public static CardType fromNumber(String number) {
        // Null becomes empty, and only digits are kept, e.g. "4111 1111" becomes "41111111".
        String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
        // One digit can only decide Visa; a lone "5" is not enough for MasterCard.
        if (digits.length() < 2) {
            return digits.startsWith("4") ? VISA : UNKNOWN_CARD;
        }
        // At most four digits are parsed, so this never overflows an int.
        int two = Integer.parseInt(digits.substring(0, 2));
        // -1 marks a prefix too short to have, and it fails every range test below.
        int three = digits.length() >= 3 ? Integer.parseInt(digits.substring(0, 3)) : -1;
        int four = digits.length() >= 4 ? Integer.parseInt(digits.substring(0, 4)) : -1;
        if (two / 10 == 4) {
            return VISA;
        }
        if (two == 34 || two == 37) {
            return AMERICAN_EXPRESS;
        }
        // The 2221 to 2720 range needs four digits; "22" alone gives UNKNOWN_CARD.
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return MASTERCARD;
        }
        if (four == 6011 || (three >= 644 && three <= 649) || two == 65) {
            return DISCOVER;
        }
        return UNKNOWN_CARD;
    }
}
