package unnamed;

/**
 * A command and its payload, sent both ways. A non-zero status on a device frame marks it as a
 * repeat of one sent before.
 */
class CommandFrame extends WisePadFrame {
    private final byte[] data;
    private final byte status;

    CommandFrame(byte command, byte[] data) {
        // Frames made through this constructor have status 0 and so are not repeats.
        this(command, data, (byte) 0);
    }

    CommandFrame(byte command, byte[] data, byte status) {
        super(command);
        this.data = data;
        this.status = status;
    }

    byte[] getData() {
        // The array is returned as held, so changes made through it alter this frame.
        return this.data;
    }

    byte getStatus() {
        return this.status;
    }
}
