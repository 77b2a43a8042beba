package unnamed;

/**
 * Runnable that forwards a boolean mode flag to onDeviceHere2; the controller argument is not
 * kept.
 */
final class DeviceHereTask implements Runnable {

    private final boolean flag;

    DeviceHereTask(final SwipeDeviceController controller,
                   final boolean flag) {
        this.flag = flag;
    }

    @Override public final void run() {
        // listener is static on SwipeDeviceController, so no controller instance is needed here.
        SwipeDeviceController.listener.onDeviceHere2(flag);
    }
}
