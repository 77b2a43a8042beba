package unnamed;

/**
 * Runnable that forwards a BatteryState to onBatteryState; the controller argument is not kept.
 */
final class QueryCallTask implements Runnable {

    private final BatteryState item;

    QueryCallTask(final SwipeDeviceController controller,
                  final BatteryState item) {
        this.item = item;
    }

    @Override public final void run() {
        SwipeDeviceController.listener.onBatteryState(item);
    }
}
