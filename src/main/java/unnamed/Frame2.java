package unnamed;

/**
 * A frame on the reader link: a command frame with a payload, or a status frame.
 */
abstract class Frame2 {
    protected final byte command;

    protected Frame2(byte command) {
        this.command = command;
    }

    byte getCommand() {
        return this.command;
    }
}
