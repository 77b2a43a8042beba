package unnamed;

/**
 * Asks the reader for one CA public key by its location (hex, frame 0x64, answered by tag 101).
 */
final class ReadCapkDetailTask extends FrameTask {

    private final String location;

    ReadCapkDetailTask(SwipeDeviceController owner, String location) {
        super(owner);
        this.location = location;
    }

    @Override Frame frame() {
        // location must be non-null, even-length hex; bad hex makes run report INPUT_INVALID.
        return new Frame((byte) 0x64, withCode(hex(location)));
    }
}
