package unnamed;

/**
 * Asks the reader for its CA public key list (frame 0x60, answered by tag 97).
 */
final class ReadCapkListTask extends FrameTask {

    ReadCapkListTask(SwipeDeviceController owner) {
        super(owner);
    }

    @Override Frame frame() {
        // No data after the command code byte.
        return new Frame((byte) 0x60, withCode(new byte[0]));
    }
}
