package unnamed;

/**
 * Starts a card check (frame 0x7A): the reader acks, waits for a card and answers with tag 123.
 */
final class DefaultCardCheckTask extends FrameTask {

    DefaultCardCheckTask(SwipeDeviceController owner) {
        super(owner);
    }

    @Override Frame frame() {
        // No card-check options are sent; the frame carries only what withCode adds to an empty
        // array.
        return new Frame((byte) 0x7A, withCode(new byte[0]));
    }
}
