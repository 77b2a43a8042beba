package unnamed;

/**
 * A data packet of the audio link: a command (host to reader) or reply tag (reader to host), a
 * flags byte that is non-zero when the packet is sent again (bit 0x80 moves the key of tag 0x51
 * to offset 2), and a payload that may be null.
 */
final class Frame {

    private final byte command;
    private final byte flags;
    private final byte[] payload;

    Frame(byte command, byte[] payload) {
        this(command, (byte) 0, payload);
    }

    Frame(byte command, byte flags, byte[] payload) {
        this.command = command;
        this.flags = flags;
        // The array is kept as given, not copied, so changing it later changes this frame.
        this.payload = payload;
    }

    byte getCommandId() {
        return command;
    }

    byte getFlags() {
        return flags;
    }

    byte[] getPayload() {
        return payload;
    }

    /**
     * 0 for a null payload, so callers can size a packet without first checking the payload.
     */
    int getLength() {
        return payload == null ? 0 : payload.length;
    }
}
