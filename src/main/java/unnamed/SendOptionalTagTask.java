package unnamed;

/**
 * Sends the next optional tag of loadTagTable (frame 0x76, selector 27) and moves tagStep on.
 */
final class SendOptionalTagTask extends FrameTask {

    SendOptionalTagTask(SwipeDeviceController owner) {
        super(owner);
    }

    @Override Frame frame() {
        // The post-increment sends the current entry, then advances tagStep by one.
        return new Frame((byte) 0x76, tagData(27, SwipeDeviceController.optionalTags[SwipeDeviceController.tagStep++]));
    }
}
