package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the BER-TLV hex of startEmv's options and turns the app's option types into the
 * session's.
 */
final class TlvEncoder {
    /** Type byte per TransactionType3 ordinal, as in the set amount frame. */
    private static final byte[] TYPE_CODES = { 4, 8, 2, 6, 16, 18, 20, 90, 91 };
    /**
     * Digits with an optional fraction and no sign, so a negative amount never matches.
     */
    private static final Pattern AMOUNT = Pattern.compile("(\\d+)(?:\\.(\\d+))?");

    private TlvEncoder() {
    }

    /** The session takes the same transaction types. */
    static TransactionType3 toTransactionType(TransactionType3 type) {
        return type;
    }

    static Object toCurrencyCharacters(CurrencyCharacter[] characters) {
        return CurrencyCharacterMap.toBytes(characters);
    }

    static SwipeMode toSwipeMode(CardEntryMode mode) {
        try {
            // Matches by name. A mode with no SwipeMode of that name, or a null mode, gives null.
            return SwipeMode.valueOf(mode.name());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Integers are written big-endian in as few bytes as hold them, Strings as ASCII, a card entry
     * mode as its ordinal and currency characters as their bytes. Other values give null.
     */
    static String toTlv(Object value, String tag) {
        byte[] bytes;
        if (value instanceof Integer) {
            int number = ((Integer) value).intValue();
            // Negative numbers have no encoding here and give null.
            if (number < 0) {
                return null;
            }
            int size = 1;
            // Grows while higher bytes are set, so zero still takes one byte. For example, 300
            // gives 01 2C.
            while (size < 4 && (number >>> (8 * size)) != 0) {
                size++;
            }
            bytes = new byte[size];
            for (int i = 0; i < size; i++) {
                bytes[size - 1 - i] = (byte) (number >>> (8 * i));
            }
        } else if (value instanceof String) {
            bytes = ((String) value).getBytes(StandardCharsets.US_ASCII);
        } else if (value instanceof CardEntryMode) {
            // The ordinal is what gets written, so reordering CardEntryMode changes the bytes
            // sent.
            bytes = new byte[] { (byte) ((CardEntryMode) value).ordinal() };
        } else if (value instanceof CurrencyCharacter[]) {
            bytes = CurrencyCharacterMap.toBytes((CurrencyCharacter[]) value);
        } else {
            return null;
        }
        return tlv(tag, bytes);
    }

    /**
     * Amount (9F02), cashback (9F03), currency (5F2A) and transaction type (9C), or null when a
     * value does not fit the currency's decimals or the type is missing.
     */
    static String amountToTlv(Object amount, Object cashbackAmount, Object currencyCode, Object transactionType) {
        if (!(currencyCode instanceof String) || !(transactionType instanceof TransactionType3)) {
            return null;
        }
        String currency = (String) currencyCode;
        // The padded code, for example "0840" from "840", is both the decimals lookup key and the
        // two bytes of 5F2A.
        while (currency.length() < 4) {
            currency = "0" + currency;
        }
        Integer decimals = (Integer) WisePadController.currencyDecimals.get(currency);
        String amountDigits = toDigits(amount, decimals);
        String cashbackDigits = toDigits(cashbackAmount, decimals);
        // An unknown currency leaves decimals null, and toDigits then gives null as well.
        if (decimals == null || amountDigits == null || cashbackDigits == null) {
            return null;
        }
        // The type byte is taken from TYPE_CODES by ordinal, so the array needs one entry per
        // TransactionType3 constant in order.
        return tlv("9F02", HexUtil2.hexToBytes(amountDigits)) + tlv("9F03", HexUtil2.hexToBytes(cashbackDigits))
                + tlv("5F2A", HexUtil2.hexToBytes(currency))
                + tlv("9C", new byte[] { TYPE_CODES[((TransactionType3) transactionType).ordinal()] });
    }

    /** "12.5" with 2 decimals gives "000000001250"; null is zero. */
    private static String toDigits(Object value, Integer decimals) {
        // A null value counts as zero. Anything else is matched as its string form.
        Matcher m = AMOUNT.matcher(value == null ? "0" : String.valueOf(value));
        if (decimals == null || !m.matches()) {
            return null;
        }
        String fraction = m.group(2) == null ? "" : m.group(2);
        // More fraction digits than the currency allows are rejected rather than rounded.
        if (fraction.length() > decimals.intValue()) {
            return null;
        }
        StringBuilder digits = new StringBuilder(m.group(1)).append(fraction);
        for (int i = fraction.length(); i < decimals.intValue(); i++) {
            digits.append('0');
        }
        // Padding to 12 digits fills the six BCD bytes of 9F02 and 9F03. A longer number gives
        // null.
        while (digits.length() < 12) {
            digits.insert(0, '0');
        }
        return digits.length() == 12 ? digits.toString() : null;
    }

    static String tlv(String tag, byte[] value) {
        String length;
        // Short form holds up to 127 bytes, 81 adds one length byte up to 255, and 82 adds two.
        // For example, 200 bytes gives 81C8.
        if (value.length < 128) {
            length = HexUtil2.toHexString(new byte[] { (byte) value.length });
        } else if (value.length < 256) {
            length = "81" + HexUtil2.toHexString(new byte[] { (byte) value.length });
        } else {
            length = "82" + HexUtil2.toHexString(new byte[] { (byte) (value.length >> 8), (byte) value.length });
        }
        return tag + length + HexUtil2.toHexString(value);
    }

    static byte[] hexToBytes(String hex) {
        return HexUtil2.hexToBytes(hex);
    }

    static String toHexString(byte[] bytes) {
        return HexUtil2.toHexString(bytes);
    }
}
