package unnamed;

/**
 * Sends the next tag value of loadTagTable (frame 0x76, selector 33); the reader answers with tag 119.
 */
final class SendNextTagTask extends FrameTask {

    SendNextTagTask(SwipeDeviceController owner) {
        super(owner);
    }

    @Override Frame frame() {
        // Unlike SendOptionalTagTask, tagIndex is only read here; an out-of-range index throws
        // ArrayIndexOutOfBoundsException.
        return new Frame((byte) 0x76, tagData(33, SwipeDeviceController.tagValues[SwipeDeviceController.tagIndex]));
    }
}
