package unnamed;

/**
 * Runnable that forwards a DeviceStatus to onAutoConfigError2; the controller argument is not kept.
 */
final class AutoConfigErrorTask implements Runnable {

    private final DeviceStatus item;

    AutoConfigErrorTask(final SwipeDeviceController controller,
                        final DeviceStatus item) {
        this.item = item;
    }

    /**
     * Uses the static listener as it is at run time, whichever controller built the task.
     */
    @Override public final void run() {
        SwipeDeviceController.listener.onAutoConfigError2(item);
    }
}
