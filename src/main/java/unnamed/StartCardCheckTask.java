package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Starts a card check with parameters (frame 0x7A): [code, mode bits, timeout in seconds (2
 * bytes)], then the given optional fields as [id, length, value]: 1 order ID, 2 random number,
 * 3 to 5 the encrypted PIN, data and MAC keys (hex), 6 amount.
 */
final class StartCardCheckTask extends FrameTask {

    private final SwipeMode mode;
    private final String orderId, randomNumber, encPinKey, encDataKey, encMacKey, amount;
    private final int timeout;

    StartCardCheckTask(SwipeDeviceController owner, SwipeMode mode, String timeoutText, String orderId,
                       String randomNumber, String encPinKey, String encDataKey, String encMacKey,
                       String amount, int timeout) {
        super(owner);
        this.mode = mode;
        this.orderId = orderId;
        this.randomNumber = randomNumber;
        this.encPinKey = encPinKey;
        this.encDataKey = encDataKey;
        this.encMacKey = encMacKey;
        this.amount = amount;
        this.timeout = timeout;
    }

    @Override Frame frame() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(modeBits(mode));
        // The timeout is two bytes big-endian. For example, 60 writes 00 3C. Bits above 16 are
        // dropped by write.
        out.write(timeout >> 8);
        out.write(timeout);
        // The order ID and amount go as ASCII, while the random number and keys go as hex bytes.
        field(out, 1, ascii(orderId));
        field(out, 2, hex(randomNumber));
        field(out, 3, hex(encPinKey));
        field(out, 4, hex(encDataKey));
        field(out, 5, hex(encMacKey));
        field(out, 6, ascii(amount));
        return new Frame((byte) 0x7A, withCode(out.toByteArray()));
    }
}
