package unnamed;

/**
 * A status frame answering one command: 00 accepted, F2 rejected, F0 to F6 device statuses.
 */
class ResponseFrame extends WisePadFrame {
    private final byte status;

    ResponseFrame(byte command, byte status) {
        super(command);
        // Stored as given, with no check that it is one of the listed codes.
        this.status = status;
    }

    byte getStatus() {
        return this.status;
    }
}
