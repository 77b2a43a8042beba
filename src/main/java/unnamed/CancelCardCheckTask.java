package unnamed;

/**
 * Cancels the card check (frame 0x7E).
 */
final class CancelCardCheckTask extends FrameTask {

    CancelCardCheckTask(SwipeDeviceController owner) {
        super(owner);
    }

    @Override Frame frame() {
        // The cancel command carries no payload, only the type byte 0x7E.
        return new Frame((byte) 0x7E, null);
    }
}
