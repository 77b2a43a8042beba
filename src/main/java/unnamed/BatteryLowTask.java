package unnamed;

/**
 * Runnable that notifies onBatteryLow; the controller argument is not kept.
 */
final class BatteryLowTask implements Runnable {

    BatteryLowTask(final SwipeDeviceController controller) {
    }

    @Override public final void run() { SwipeDeviceController.listener.onBatteryLow(); }
}
