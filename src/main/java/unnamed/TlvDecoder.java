package unnamed;

import java.util.Hashtable;
import java.util.List;

/**
 * WisePadController's names for reading BER-TLV (TlvParser) and card records (TrackParser).
 */
final class TlvDecoder {
    private final Hashtable table;

    /** A card record from a check card result; mode 0 is the only one sent. */
    TlvDecoder(WisePadDispatcher dispatcher, byte[] data, byte mode) {
        // Only the data is parsed. The dispatcher and mode do not affect the result.
        this.table = new TrackParser(null, data).sampleData;
    }

    static Hashtable toHashtable(TlvDecoder decoder) {
        return decoder.table;
    }

    static List parse(String hex) {
        return TlvParser.parse(hex);
    }

    /** The first entry with this tag, or null. */
    static TlvNode lookupTag(List tags, String tag) {
        return TlvParser.findTag(tags, tag);
    }

    /** The first entry with this tag, or one with a null value. */
    static TlvNode findTag(List tags, String tag) {
        TlvNode found = TlvParser.findTag(tags, tag);
        // Callers can read the node without a null check, because a missing tag shows as a null
        // value.
        return found != null ? found : new TlvNode(tag, null, null);
    }

    /** Every tag by its hex name, and maskedPAN. */
    static Hashtable decode(String hex) {
        return TlvParser.parseTable(hex);
    }
}
