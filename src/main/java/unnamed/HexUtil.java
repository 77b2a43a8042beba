package unnamed;

/**
 * Hex text to bytes and back, in upper case.
 */
final class HexUtil {

    // the controller built last; set by its constructor
    static SwipeDeviceController activeController;

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    static String bytesToHex(byte[] data) {
        // Null data throws NullPointerException; an empty array gives an empty string.
        StringBuilder text = new StringBuilder(data.length * 2);
        for (byte b : data) {
            text.append(byteToHex(b));
        }
        return text.toString();
    }

    static String byteToHex(byte b) {
        // Masking after the shift drops the sign extension, so byte -1 gives "FF" rather than a
        // bad index.
        return new String(new char[]{DIGITS[(b >> 4) & 0x0f], DIGITS[b & 0x0f]});
    }

    // Throws IllegalArgumentException on an odd length or a character that is not a hex digit.
    static byte[] hexToBytes(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length: " + hex);
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            // Example: "a5" gives high 10, low 5, byte 0xA5; lower-case digits are accepted.
            data[i] = (byte) (high << 4 | low);
        }
        return data;
    }
}
