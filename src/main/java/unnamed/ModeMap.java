package unnamed;

import java.util.Currency;
import java.util.Hashtable;

/**
 * The currency decimals the amount is encoded with (keys are four-digit numeric currency codes,
 * "0840" for US dollars), and the enum conversions of the audio reader controller.
 */
final class ModeMap {

    static final Hashtable decimals = new Hashtable();

    static {
        for (Currency currency : Currency.getAvailableCurrencies()) {
            // Skips currencies with no numeric code or no fixed number of decimals.
            if (currency.getNumericCode() > 0 && currency.getDefaultFractionDigits() >= 0) {
                // Example: US dollar code 840 gives key "0840" with 2 decimals.
                decimals.put(String.format("%04d", currency.getNumericCode()), currency.getDefaultFractionDigits());
            }
        }
    }

    static TransactionType3 toCardTransactionType(TransactionType type) {
        // Constant names must match; valueOf throws IllegalArgumentException otherwise.
        return type == null ? null : TransactionType3.valueOf(type.name());
    }

    static SwipeMode toSwipeMode(CardEntryMode mode) {
        return mode == null ? null : SwipeMode.valueOf(mode.name());
    }
}
