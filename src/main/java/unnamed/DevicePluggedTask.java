/*
 * Runnable that tells the shared listener a reader was plugged in.
 */
package unnamed;

final class DevicePluggedTask implements Runnable {

    DevicePluggedTask(final SwipeDeviceController controller) {
    }

    @Override public final void run() { SwipeDeviceController.listener.onDevicePlugged(); }
}
