package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads the card data of a check-card reply (tag 0x7B) into sampleData. The data is BER-TLV:
 * DF01 to DF03 the encrypted tracks 1 to 3 and DF04 the KSN (hex), DF05 the masked PAN, DF06 the
 * expiry date as YYMM, DF07 the service code and DF08 the cardholder name (ASCII).
 */
final class TrackParser {

    private static final String[] KEYS = {"encTrack1", "encTrack2", "encTrack3", "ksn",
            "maskedPAN", "expiryDate", "serviceCode", "cardholderName"};
    // KEYS from this index on are ASCII text
    private static final int FIRST_TEXT = 4;

    Hashtable sampleData = new Hashtable();

    TrackParser(ResponseDispatcher owner, byte[] trackData) {
        List nodes = TlvParser.parse(HexUtil.bytesToHex(trackData));
        for (int i = 0; i < KEYS.length; i++) {
            // Tag numbers follow KEYS positions, so index 0 is DF01 and index 7 is DF08. The
            // single-digit suffix allows at most nine keys.
            TlvNode node = TlvParser.findTag(nodes, "DF0" + (i + 1));
            if (node != null) {
                // A missing tag leaves its key out of sampleData rather than storing an empty
                // value.
                sampleData.put(KEYS[i], i < FIRST_TEXT ? node.value
                        : new String(HexUtil.hexToBytes(node.value), StandardCharsets.US_ASCII));
            }
        }
    }
}
