package unnamed;

import java.util.List;

/**
 * One BER-TLV element: its tag as hex, and either its value as hex (primitive) or its children
 * (constructed, value null).
 */
final class TlvNode {

    String tag;
    String value;
    /**
     * Null for a primitive element, whose hex is held in value instead.
     */
    List children;

    TlvNode(String tag, String value, List children) {
        this.tag = tag;
        this.value = value;
        this.children = children;
    }
}
