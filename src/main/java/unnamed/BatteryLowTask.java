package unnamed;

/**
 * Runnable that notifies onPowerDown; the controller argument is not kept.
 */
final class BatteryLowTask implements Runnable {

    BatteryLowTask(final SwipeDeviceController controller) {
    }

    @Override public final void run() { SwipeDeviceController.listener.onPowerDown(); }
}
