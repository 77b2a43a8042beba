/*
 * Hex helpers: conversion to upper-case hex and a one-byte XOR checksum over a hex string.
 */
package unnamed;

public class HexUtils {

    /**
     * Delegates to HexUtil.bytesToHex: two upper-case hex digits per byte.
     */
    public static String toHexString(byte[] bytes) {
        return HexUtil.bytesToHex(bytes);
    }

    /**
     * XORs every decoded byte into one byte. For example, "0A0B" decodes to 0x0A and 0x0B, giving
     * 0x01, returned as "01". An empty string has no first byte and throws.
     */
    public static String xorChecksum(String hexStr) {
        byte[] ba = hexToBytes(hexStr);

        byte[] checksum = new byte[1];
        checksum[0] = ba[0];

        for(int i = 1; i < ba.length; ++i) {
            checksum[0] ^= ba[i];
        }

        return toHexString(checksum);
    }

    private static byte[] hexToBytes(String hexString) {

        if (hexString == null) {
            throw new IllegalArgumentException("this hexString must not be empty");
        }

        String hexStr = hexString.toLowerCase();
        // The array has one slot per character, but only the first length/2 are filled. The
        // zero-filled rest leaves an XOR over the whole array unchanged. With an odd length the
        // last digit is dropped.
        byte[] bytes = new byte[hexStr.length()];
        for (int i = 0; i < bytes.length / 2; i++) {
            byte high = (byte) (Character.digit(hexStr.charAt(2 * i), 16) & 0x0F);
            byte low = (byte) (Character.digit(hexStr.charAt(2 * i + 1), 16) & 0x0F);
            bytes[i] = (byte) ((high << 4 & 0xF0) | (low & 0x0F));
        }

        return bytes;
    }
}
