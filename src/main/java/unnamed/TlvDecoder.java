package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads BER-TLV hex into tags, and card records into the table apps read: every tag by its hex
 * name plus maskedPAN (5A), expiryDate (5F24), cardholderName (5F20) and serviceCode (5F30).
 */
final class TlvDecoder {
    private final Hashtable table;

    /** A card record from a check card result; mode 0 is the only one sent. */
    TlvDecoder(WisePadDispatcher dispatcher, byte[] data, byte mode) {
        this.table = decode(HexUtil2.toHexString(data));
    }

    static Hashtable toHashtable(TlvDecoder decoder) {
        return decoder.table;
    }

    static List parse(String hex) {
        byte[] data = HexUtil2.hexToBytes(hex);
        List tags = new ArrayList();
        int i = 0;
        while (i < data.length) {
            int start = i;
            if ((data[i++] & 0x1F) == 0x1F) {
                while ((data[i++] & 0x80) != 0) {
                }
            }
            String tag = hex.substring(2 * start, 2 * i);
            int length = data[i++] & 255;
            if (length > 127) {
                int count = length & 127;
                length = 0;
                for (int k = 0; k < count; k++) {
                    length = (length << 8) | (data[i++] & 255);
                }
            }
            if (i + length > data.length) {
                throw new IllegalArgumentException("TLV length past end: " + tag);
            }
            tags.add(new TlvTag(tag, hex.substring(2 * i, 2 * (i + length))));
            i += length;
        }
        return tags;
    }

    /** The first entry with this tag, or null. */
    static TlvTag lookupTag(List tags, String tag) {
        for (Object o : tags) {
            if (((TlvTag) o).tag.equalsIgnoreCase(tag)) {
                return (TlvTag) o;
            }
        }
        return null;
    }

    /** The first entry with this tag, or one with a null value. */
    static TlvTag findTag(List tags, String tag) {
        TlvTag found = lookupTag(tags, tag);
        return found != null ? found : new TlvTag(tag, null);
    }

    static Hashtable decode(String hex) {
        Hashtable table = new Hashtable();
        for (Object o : parse(hex)) {
            table.put(((TlvTag) o).tag, ((TlvTag) o).value);
        }
        putName(table, "5A", "maskedPAN", false);
        putName(table, "5F24", "expiryDate", false);
        putName(table, "5F20", "cardholderName", true);
        putName(table, "5F30", "serviceCode", false);
        return table;
    }

    private static void putName(Hashtable table, String tag, String name, boolean text) {
        String value = (String) table.get(tag);
        if (value != null) {
            table.put(name, text ? new String(HexUtil2.hexToBytes(value)) : value);
        }
    }
}
