package unnamed;

/**
 * Runnable that checks the listener type for ExtendedDeviceListener; no callback is made.
 */
final class InstanceCheckNoopTask implements Runnable {
    InstanceCheckNoopTask(WisePadController controller) {

    }

    @Override
    public final void run() {
        if (WisePadController.listener instanceof ExtendedDeviceListener) {
            DeviceListener listener = WisePadController.listener;
        }
    }
}
