package unnamed;

import java.nio.charset.Charset;
import java.util.Hashtable;

/**
 * The byte each CurrencyCharacter is sent as: its code in ISO-8859-15, the Latin set that holds
 * the euro, pound and yen signs.
 */
final class CurrencyCharacterMap {
    static final Hashtable characterBytes = new Hashtable();

    static {
        Charset latin9 = Charset.forName("ISO-8859-15");
        for (CurrencyCharacter c : CurrencyCharacter.values()) {
            characterBytes.put(c, String.valueOf(c.symbol).getBytes(latin9));
        }
    }

    private CurrencyCharacterMap() {
    }

    /** The characters' bytes in order. */
    static byte[] toBytes(CurrencyCharacter[] characters) {
        byte[] bytes = new byte[characters.length];
        for (int i = 0; i < characters.length; i++) {
            // Only the first byte is taken, since every symbol here is one byte in ISO-8859-15. A
            // null element throws, as Hashtable rejects null keys.
            bytes[i] = ((byte[]) characterBytes.get(characters[i]))[0];
        }
        return bytes;
    }
}
