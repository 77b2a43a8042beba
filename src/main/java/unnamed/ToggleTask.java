/*
 * Runnable that switches a device setting on or off, either through the EMV controller or as a
 * frame of type 36.
 */
package unnamed;

final class ToggleTask implements Runnable {

    private SwipeDeviceController owner;

    private final boolean enable;

    ToggleTask(final SwipeDeviceController controller,
               final boolean enable) {
        this.owner = controller;
        this.enable = enable;
    }

    @Override public final void run() {

        if (!owner.ensurePinKey()) {
            return;
        }
        if (SwipeDeviceController.controllerActive) {
            SwipeDeviceController.emvController.setEnabled(enable);
            return;
        }
        boolean success;
        // The payload is inverted: enabling sends a single 0 byte, disabling sends a single 1
        // byte.
        if (enable) {
            success = owner.sendCommand(new Frame((byte) 36, new byte[1]));
        } else {
            success = owner.sendCommand(new Frame((byte) 36, new byte[]{1}));
        }
        // A refused send is reported as DEVICE_BUSY.
        if (!success) {
            owner.postErrorCode(ErrorCode2.DEVICE_BUSY, "");
        }
    }
}
