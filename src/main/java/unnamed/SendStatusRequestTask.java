/*
 * Runnable that asks for device status: through the EMV controller when one is active, otherwise
 * as a frame of type 8 carrying only the command code.
 */
package unnamed;

final class SendStatusRequestTask implements Runnable {

    private SwipeDeviceController owner;

    SendStatusRequestTask(final SwipeDeviceController controller) {
        this.owner = controller;
    }

    @Override public final void run() {

        if (!owner.ensurePinKey()) {
            return;
        }
        // passthrough mode
        if (SwipeDeviceController.controllerActive) {
            SwipeDeviceController.emvController.requestStatus();
            return;
        }
        // The ack handler is reset only on the framed path, just before the send.
        SwipeDeviceController.ackHandler.reset();

        boolean success = owner.sendCommand(new Frame((byte) 8, new byte[]{ReaderGlobals.commandCode}));

        // A refused send is reported as DEVICE_BUSY.
        if (!success) {
            owner.postErrorCode(ErrorCode2.DEVICE_BUSY, "");
        }
    }
}
