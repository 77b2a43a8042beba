package unnamed;

/**
 * Runnable that forwards a BatteryLevel to onBatteryLow2; the controller argument is not kept.
 */
final class BatteryLowTask implements Runnable {

    private final BatteryLevel item;

    BatteryLowTask(final SwipeDeviceController controller,
                   final BatteryLevel item) {
        this.item = item;
    }

    @Override public final void run() {
        SwipeDeviceController.listener.onBatteryLow2(item);
    }
}
