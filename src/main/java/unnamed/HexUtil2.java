package unnamed;

/**
 * Hex text and bytes for WisePadController: two upper-case characters per byte, as HexUtil.
 */
final class HexUtil2 {
    static WisePadController controller;

    private HexUtil2() {
    }

    /**
     * Same rules as HexUtil: odd length or a non-hex character throws IllegalArgumentException.
     */
    static byte[] hexToBytes(String hex) {
        return HexUtil.hexToBytes(hex);
    }

    static String toHexString(byte[] bytes) {
        return HexUtil.bytesToHex(bytes);
    }
}
