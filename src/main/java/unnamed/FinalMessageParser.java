package unnamed;

import java.util.Hashtable;

/**
 * Takes the value out of an FF61 container, FF 61 LL LL value checksum, and gives it as hex
 * under "finalMessage".
 */
final class FinalMessageParser {

    private final byte[] raw;

    FinalMessageParser(ResponseDispatcher owner, byte[] raw) {
        this.raw = raw;
    }

    Hashtable data() {
        // The length is big-endian in bytes 2 and 3; for example, 00 05 gives 5. The checksum
        // after the value is not checked, and a raw array shorter than 4 plus the length throws.
        byte[] value = new byte[(raw[2] & 0xff) << 8 | raw[3] & 0xff];
        System.arraycopy(raw, 4, value, 0, value.length);
        Hashtable table = new Hashtable();
        table.put("finalMessage", HexUtil.bytesToHex(value));
        return table;
    }
}
