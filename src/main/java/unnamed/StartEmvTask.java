package unnamed;

/**
 * Starts an EMV transaction (frame 0x86 [code, 0 start or 1 start with force online]); the reader
 * answers with tag 0x87 and goes on with its requests.
 */
final class StartEmvTask extends FrameTask {

    private final StartMode3 option;

    StartEmvTask(SwipeDeviceController owner, StartMode3 option) {
        super(owner);
        this.option = option;
    }

    @Override Frame frame() {
        // The ordinal is the byte sent, so StartMode3 must keep start first and force online
        // second.
        return new Frame((byte) 0x86, withCode(new byte[]{(byte) option.ordinal()}));
    }
}
