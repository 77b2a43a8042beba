package unnamed;

/**
 * A frame on the reader link: a command frame with a payload, or a status frame.
 */
abstract class WisePadFrame {
    protected final byte command;

    protected WisePadFrame(byte command) {
        // Set once; byte is signed, so command values from 0x80 up read back negative.
        this.command = command;
    }

    byte getCommand() {
        return this.command;
    }
}
