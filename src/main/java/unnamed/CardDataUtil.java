package unnamed;

/**
 * Byte helpers for the Bluetooth reader's packets and swipe data.
 */
public final class CardDataUtil {
    private CardDataUtil() {
    }

    /**
     * The packet's check byte: the XOR of all its bytes, e.g. 02 53 85 01 31 03 gives E7. A last
     * byte still 0 leaves the result unchanged.
     */
    public static byte computeChecksum(byte[] data) {
        // Delegates to Checksum.crc, so an empty array gives 0, and a packet that ends with its
        // correct check byte XORs to 0.
        return Checksum.crc(data);
    }

    /**
     * Run on the swipe bytes before the Card takes its copy of them; the bytes are kept as the
     * reader sent them.
     */
    public static void processBytes(byte[] data) {
    }
}
