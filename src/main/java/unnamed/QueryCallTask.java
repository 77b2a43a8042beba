package unnamed;

/**
 * Runnable that forwards a BatteryLevel to onBatteryLow2; the controller argument is not kept.
 */
final class QueryCallTask implements Runnable {

    private final BatteryLevel item;

    QueryCallTask(final SwipeDeviceController controller,
                  final BatteryLevel item) {
        this.item = item;
    }

    @Override public final void run() {
        SwipeDeviceController.listener.onBatteryLow2(item);
    }
}
