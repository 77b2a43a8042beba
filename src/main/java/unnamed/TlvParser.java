package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Parses BER-TLV given as hex text: multi-byte tags (first byte xF, then while bit 0x80 is set),
 * short and long lengths (81 LL, 82 LL LL), and constructed tags (bit 0x20 of the first byte)
 * holding further TLV.
 */
final class TlvParser {

    // tags whose value the table form also gives under a readable name
    private static final String[][] NAMES = {{"5A", "maskedPAN"}};

    /**
     * The end is the byte count, half the hex length, so parsing covers the whole input.
     */
    static List parse(String hex) {
        return parse(HexUtil.hexToBytes(hex), 0, hex.length() / 2);
    }

    private static List parse(byte[] data, int pos, int end) {
        List nodes = new ArrayList();
        while (pos < end) {
            int tagStart = pos;
            // A first byte with all five low bits set opens a multi-byte tag, and each following
            // byte with 0x80 set adds one more. For DF 82 7E, 0x82 continues the tag and 0x7E ends
            // it.
            if ((data[pos++] & 0x1f) == 0x1f) {
                while ((data[pos++] & 0x80) != 0) ;
            }
            byte[] tag = new byte[pos - tagStart];
            System.arraycopy(data, tagStart, tag, 0, tag.length);
            int length = data[pos++] & 0xff;
            // Above 0x80 the low bits count the length bytes that follow, read big-endian: 82 01
            // 00 gives 256.
            if (length > 0x80) {
                int count = length & 0x7f;
                length = 0;
                for (int i = 0; i < count; i++) {
                    length = length << 8 | data[pos++] & 0xff;
                }
            }
            // Only the value is checked against end, which for children is the end of the parent's
            // value.
            if (pos + length > end) {
                throw new IllegalArgumentException("TLV length past the end");
            }
            // A constructed element is parsed only within its own value range, so a child cannot
            // run past its parent.
            if ((tag[0] & 0x20) != 0) {
                nodes.add(new TlvNode(HexUtil.bytesToHex(tag), null, parse(data, pos, pos + length)));
            } else {
                byte[] value = new byte[length];
                System.arraycopy(data, pos, value, 0, length);
                nodes.add(new TlvNode(HexUtil.bytesToHex(tag), HexUtil.bytesToHex(value), null));
            }
            pos += length;
        }
        return nodes;
    }

    // the first node with this tag at any depth, or null
    static TlvNode findTag(List nodes, String tag) {
        // Depth-first: an element is checked before its children, and earlier siblings are checked
        // first.
        for (int i = 0; i < nodes.size(); i++) {
            TlvNode node = (TlvNode) nodes.get(i);
            // Case is ignored, so "df01" and "DF01" both match.
            if (node.tag.equalsIgnoreCase(tag)) {
                return node;
            }
            if (node.children != null) {
                TlvNode found = findTag(node.children, tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The table form: every primitive value at any depth under its upper-case hex tag, plus the
     * readable names of NAMES.
     */
    static Hashtable parseTable(String hex) {
        Hashtable table = new Hashtable();
        putAll(table, parse(hex));
        for (String[] name : NAMES) {
            // Aliases are added after every tag is in, and only for tags that are present.
            if (table.containsKey(name[0])) {
                table.put(name[1], table.get(name[0]));
            }
        }
        return table;
    }

    private static void putAll(Hashtable table, List nodes) {
        for (int i = 0; i < nodes.size(); i++) {
            TlvNode node = (TlvNode) nodes.get(i);
            if (node.children != null) {
                putAll(table, node.children);
            } else {
                // A tag seen twice keeps its later value. Constructed tags get no entry of their
                // own.
                table.put(node.tag, node.value);
            }
        }
    }
}
