/*
 * Runnable that tells the shared listener the reader was unplugged.
 */
package unnamed;

final class DeviceUnpluggedTask implements Runnable {

    DeviceUnpluggedTask(final SwipeDeviceController controller) {
    }

    @Override public final void run() { SwipeDeviceController.listener.onDeviceUnplugged(); }
}
