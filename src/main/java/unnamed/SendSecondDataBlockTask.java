/*
 * Runnable that sends one block of the second data blob as a frame of type 104, using the same
 * layout as the first blob: command code, block count, shared block index, then data. The send is
 * refused with CMD_NOT_AVAILABLE when an EMV controller is active.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

final class SendSecondDataBlockTask implements Runnable {
    private SwipeDeviceController owner;

    private final byte[] data;
    private final int length;

    SendSecondDataBlockTask(final SwipeDeviceController controller,
                            final byte[] contData,
                            final int dataLength) {
        this.owner = controller;
        this.data = contData;
        this.length = dataLength;
    }

    @Override public final void run() {

        if (!owner.ensurePinKey()) {
            return;
        }

        if (SwipeDeviceController.controllerActive) {
            owner.postErrorCode(ErrorCode2.CMD_NOT_AVAILABLE, "");
            return;
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        outputStream.write(ReaderGlobals.commandCode);

        // The count comes from secondDataBlob in 240-byte blocks. For example, 241 bytes gives 2.
        int blockCount = (int) Math.ceil((double) SwipeDeviceController.secondDataBlob.length / 240.0D);

        outputStream.write(blockCount);

        // This index is shared with the first-blob sends and is advanced before being written.
        ++SwipeDeviceController.blockIndex;

        outputStream.write(SwipeDeviceController.blockIndex);
        outputStream.write(data, 0, length);

        SwipeDeviceController.ackHandler.reset();

        boolean success = owner.sendCommand(new Frame((byte) 104, outputStream.toByteArray()));

        // A refused send is reported as DEVICE_BUSY.
        if (!success) {
            owner.postErrorCode(ErrorCode2.DEVICE_BUSY, "");
        }
    }
}
