/*
 * Stateless Runnable; when WisePadController.listener is an ExtendedDeviceListener, run copies it
 * into a local, and otherwise does nothing.
 */
package unnamed;

final class WisePadSerialDisconnectedTask implements Runnable {
    WisePadSerialDisconnectedTask(WisePadController controller) {

    }

    @Override
    public final void run() {
        if (WisePadController.listener instanceof ExtendedDeviceListener) {
            DeviceListener listener = WisePadController.listener;
        }
    }
}
