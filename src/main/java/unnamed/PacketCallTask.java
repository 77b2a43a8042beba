package unnamed;

/**
 * Runnable that forwards a DeviceStatus to onAutoConfigError2; the controller argument is not kept.
 */
final class PacketCallTask implements Runnable {

    private final DeviceStatus item;

    PacketCallTask(final SwipeDeviceController controller,
                   final DeviceStatus item) {
        this.item = item;
    }

    @Override public final void run() {
        SwipeDeviceController.listener.onAutoConfigError2(item);
    }
}
